/*
 * Static helpers that read device and app facts. Most of them reach the app through
 * AppConfig.context, so that context must be set before they are called. The exceptions are
 * getStoragePath, which takes its own context, and the Build readers. Lookups that can fail, the
 * client IP and the version name, return an empty string instead of throwing.
 */
package app.sdk.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import app.net.AppConfig;

/** Facts about this device and app, for logs, crash reports and request headers. */
public class DeviceInfo {
    private static Context context() { return AppConfig.context; }

    public static String getDeviceId() {
        // ANDROID_ID, or an empty string when the system returns null.
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getSystemVersion() { return Build.VERSION.RELEASE; }
    public static String getPhoneModel() { return Build.MODEL; }
    public static String getBrand() { return Build.BRAND; }
    public static int getScreenWidth() { return context().getResources().getDisplayMetrics().widthPixels; }
    public static int getScreenHeight() { return context().getResources().getDisplayMetrics().heightPixels; }
    public static String getPackageName() { return context().getPackageName(); }
    /**
     * The same value as getPackageName.
     */
    public static String getAppId() { return context().getPackageName(); }

    /** Not readable by apps since Android 6: the system answers a fixed address. */
    public static String getMacAddress() { return "02:00:00:00:00:00"; }

    public static String getClientIp() {
        try {
            // Interfaces and their addresses are walked in the order the system lists them. The
            // first non-loopback IPv4 address wins and IPv6 addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) return address.getHostAddress();
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when no such address exists, or when any exception was swallowed above.
        return "";
    }

    public static String getVersionName() {
        try {
            // Flags 0 are enough, since only versionName is read.
            PackageInfo info = context().getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getStoragePath(Context context) {
        java.io.File dir = context.getExternalFilesDir(null);
        // Uses the app's external files dir and falls back to the internal one when it is null, so
        // a path is always returned.
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    public static void logError(String tag, String msg) { Log.e(tag, msg); }

    public static void showToast(String msg, boolean longTime) {
        // Toast needs a thread with a Looper, such as the main thread.
        Toast.makeText(context(), msg, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
