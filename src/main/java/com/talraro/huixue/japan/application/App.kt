package com.talraro.huixue.japan.application

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import app.api.lesson.AppTokenRequest
import app.net.AppConfig
import app.sdk.log.LogManager
import app.network.NetworkChangeReceiver

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first, so code reached from here on can use App.context.
        app = this
        context = this
        AppConfig.context = this
        // Console on; the file logger (app.logger), as xlog's native libraries are not in the app.
        LogManager.getInstance().init(this, true, false)
        val filter = IntentFilter().apply {
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        }
        // The export flag can only be passed from Android 13 on. NOT_EXPORTED lets only the system
        // and this app reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(NetworkChangeReceiver(), filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(NetworkChangeReceiver(), filter)
        }
    }

    companion object {
        private lateinit var app: App
        lateinit var context: Context

        /**
         * Both accessors throw UninitializedPropertyAccessException if used before onCreate.
         */
        fun instance(): App = app
        val instance: App get() = app

        /** App-level work once a user has signed in: register this device's push token. */
        fun onLogin() {
            // Sent without success or failure handlers, so a failed registration goes unnoticed
            // here.
            AppTokenRequest().executePost()
        }
    }
}
