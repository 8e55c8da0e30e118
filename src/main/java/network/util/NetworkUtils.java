/*
 * Static helpers that answer connectivity questions on an Android device: the active network and
 * its kind, whether cellular or Wi-Fi is in use, GPS provider state, the device id, a local IP
 * address, and reachability through a shell ping. Every method except getLocalIpAddress and ping
 * reads system services fresh through the Context it is given, and none keep state between calls.
 * Most treat a missing system service or active network as a negative answer rather than throwing.
 */
package network.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 网络相关工具类
 */
public class NetworkUtils {
	/**
	 * Returns the host address of the first non-loopback address in interface enumeration order,
	 * which can be IPv6; null when none exists or when any exception is raised, since the catch
	 * swallows it.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface nif = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = nif.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress mInetAddress = enumIpAddr.nextElement();
					if (!mInetAddress.isLoopbackAddress()) {
						return mInetAddress.getHostAddress();
					}
				}
			}
		} catch (Exception ex) {
		}
		return null;
	}

	/** 获取当前网络状态，0:没有网络 1：WIFI网络 2：2G或其他移动网络 3：3G网络 4：4G网络 */
	public static int getActiveNetworkType(Context context) {
		int netType = 0;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		if (info == null) {
			return netType;
		}
		int nType = info.getType();
		// Types other than Wi-Fi and mobile, and mobile when no TelephonyManager is available,
		// leave the result at 0.
		if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = 1;// WIFI
		} else if (nType == ConnectivityManager.TYPE_MOBILE) {
			int nSubType = info.getSubtype();
			TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (mTelephony == null)
				return netType;
			// Because && binds tighter than ||, the roaming check applies only to EVDO_0 and CDMA
			// in the next two tests; LTE while roaming fails every test and ends in the final else
			// as 2, while UMTS or HSDPA count as 3 even when roaming.
			if (nSubType == TelephonyManager.NETWORK_TYPE_LTE && !mTelephony.isNetworkRoaming()) {
				netType = 4;// 4g
			} else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0 && !mTelephony.isNetworkRoaming()) {
				netType = 3;// 3g
			} else if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS || nSubType == TelephonyManager.NETWORK_TYPE_EDGE || nSubType == TelephonyManager.NETWORK_TYPE_CDMA && !mTelephony.isNetworkRoaming()) {
				netType = 2;// 2g
			} else
				netType = 2;
		}
		return netType;
	}

	/**
	 * 获取当前网络类型
	 * 
	 * @return ConnectivityManager.TYPE_MOBILE ConnectivityManager.TYPE_WIFI
	 *         -1表示网络不可用
	 */
	public static int getNetworkTypeOrNegative(Context context) {
		// Returns the raw ConnectivityManager type constant rather than the 0-4 codes of
		// getActiveNetworkType; -1 covers a null context, no active network, and an unavailable
		// one.
		int result = -1;
		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = manager != null ? manager.getActiveNetworkInfo() : null;
			if (netInfo != null && netInfo.isAvailable()) {
				result = netInfo.getType();
			}
		}
		return result;
	}

	/**
	 * 获得设备IMEI号码
	 */
	public static String getDeviceId(Context context) {
		// Without READ_PHONE_STATE granted this returns null before touching TelephonyManager.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
			return null;
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager != null ? telephonyManager.getDeviceId() : null;
	}

	/**
	 * 判断当前网络是不是2g(CDMA EDGE GPRS)
	 */
	public static boolean is2GNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm != null ? cm.getActiveNetworkInfo() : null;
		// Only the subtype is compared; getType() is not checked.
		return networkInfo != null && (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA || networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE || networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS);
	}

	/**
	 * 判断当前是否蜂窝网
	 */
	public static boolean isMobileNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm != null ? cm.getActiveNetworkInfo() : null;
		return ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * 判断GPS是否打开
	 */
	public static boolean isGpsEnabled(Context context) {
		LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 当前蜂窝网络是否可用
	 */
	public static boolean isMobileAvailable(Context context) {
		
		if(context == null)
			return false;
		boolean isAvailable = false;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = manager != null ? manager.getActiveNetworkInfo() : null;
		// Reports availability only when the active network is mobile, so a cellular link that is
		// not the active one gives false.
		if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			isAvailable = netInfo.isAvailable();
		}
		return isAvailable;
	}

	public static boolean isNetworkAvailable(Context context) {
		try{
			if(context == null)
				return false;
			// Any exception during the lookup is printed and reported as false.
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = manager != null ? manager.getActiveNetworkInfo() : null;
			if (netInfo != null) {
				return netInfo.isAvailable();
			} else {
				return false;
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 判断是否有可用wifi网络
	 */
	public static boolean isWifi(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm != null ? cm.getActiveNetworkInfo() : null;
		return ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Both services are required, so a missing TelephonyManager gives false even on a
		// connected network; otherwise the result is also true when telephony reports UMTS,
		// whatever the active network's state.
		if (connectivity != null && tel != null) {
			NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
			if ((netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
					|| tel.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS) {
				return true;
			}
		}
		return false;
	}

	public static boolean ping() {
		String result = null;
		Process p = null;
		try {
			String ip = "www.baidu.com";// ping 的地址
			// The -w 100 option caps the whole run at 100 seconds, and the call blocks the current
			// thread until ping exits, so callers should run it off any thread that must stay
			// responsive.
			p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + ip);// ping网址3次
			// 读取ping的内容
			InputStream input = p.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(input));
			StringBuilder stringBuffer = new StringBuilder();
			String content = "";
			// The output is drained before waitFor so the child cannot stall on a full output
			// pipe.
			while ((content = in.readLine()) != null) {
				stringBuffer.append(content);
			}
			Log.d("------ping-----", "result content : " + stringBuffer.toString());
			// ping的状态
			int status = p.waitFor();
			// Exit status 0 is the only success; a nonzero status, an IOException or an
			// interruption all fall through to false.
			if (status == 0) {
				result = "success";
				return true;
			} else {
				result = "failed";
			}
		} catch (IOException e) {
			result = "IOException";
		} catch (InterruptedException e) {
			result = "InterruptedException";
		} finally {
			Log.d("----result---", "result = " + result);
			// Ends the process and closes its streams, however the call went.
			if (p != null) p.destroy();
		}
		return false;
	}
}
