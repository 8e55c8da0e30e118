/*
 * Builds the map of device fields sent with requests: package name, URL-encoded system version and
 * phone model, screen size and MAC address. If encoding fails, that key keeps an empty string. Any
 * other exception stops the filling, and the partly filled map is returned.
 */
package app.sdk.network;

import app.sdk.core.util.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求公共参数
 */

public class CommonParams {
    public static Map<String, String> commonParams() {
        Map<String, String> commonParams = new HashMap<>();
        try {
            String packageName = DeviceInfo.getPackageName();
            String sysv = "";
            String pmValue = "";
            try {
                // URLEncoder with UTF-8 escapes spaces and other reserved characters, so "Android
                // 12" becomes "Android+12".
                sysv = URLEncoder.encode(DeviceInfo.getSystemVersion(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                pmValue = URLEncoder.encode(DeviceInfo.getPhoneModel(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Width and height are joined by '*', for example "1080*1920".
            String ss = DeviceInfo.getScreenWidth() + "*" + DeviceInfo.getScreenHeight();
            String mac = DeviceInfo.getMacAddress();
            commonParams.put("packageName", packageName);
            commonParams.put("sv", sysv);
            commonParams.put("pm", pmValue);
            commonParams.put("ss", ss);
            commonParams.put("mac", mac);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commonParams;
    }
}
