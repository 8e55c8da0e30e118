/*
 * Reacts to Wi-Fi state and connectivity broadcasts. Wi-Fi state changes are only logged.
 * Connectivity changes show a toast naming the network type and whether it connected or
 * disconnected, with describeNetworkType supplying the name.
 */
package app.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.util.Log
import app.util.ToastUtil

class NetworkChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null && WifiManager.WIFI_STATE_CHANGED_ACTION == intent.action) {
            // Falls back to 0 when the extra is absent.
            val wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)
            Log.e("TAG", "wifiState:" + wifiState)
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION == intent?.action) {
            val networkInfo = intent?.getParcelableExtra<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO)
            // A broadcast without network info shows nothing.
            if (networkInfo != null) {
                if (NetworkInfo.State.CONNECTED === networkInfo.state && networkInfo.isAvailable) {
                    // The "connected" toast appears only for Wi-Fi or mobile; other connected
                    // types stay silent.
                    if ( networkInfo.type == ConnectivityManager.TYPE_WIFI ||
                            networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                        ToastUtil.show(describeNetworkType(networkInfo.type) + "已连上")
                    }
                } else {
                    // Reached for any type that is not both connected and available, so unnamed
                    // types still get a disconnect toast.
                    ToastUtil.show(describeNetworkType(networkInfo.type) + "已断开")
                }
            }
        }
    }

    /**
     * Types other than mobile and Wi-Fi return "", which leaves the toast with just its suffix.
     */
    private fun describeNetworkType(type: Int): String {
        when (type) {
            ConnectivityManager.TYPE_MOBILE -> return "网络数据"
            ConnectivityManager.TYPE_WIFI -> return "WIFI网络"
        }
        return ""
    }
}
