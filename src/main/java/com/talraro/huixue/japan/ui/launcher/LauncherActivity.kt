package com.talraro.huixue.japan.ui.launcher

import android.content.Intent
import android.os.Bundle
import app.shared.lib.core.update.UpdateManager
import app.ui.statusbar.StatusBarActivity
import com.talraro.huixue.japan.ui.main.MainActivity
import network.util.NetworkUtils

/**
 * The app's entry: with a network it asks for the newest version and opens the main screen, else
 * the network-error screen.
 */
class LauncherActivity : StatusBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Only checked when there is a network. Its answer is not awaited before the main
            // screen opens.
            UpdateManager.instance.check()
            startActivity(MainActivity.newIntent(this))
        } else {
            startActivity(Intent(this, NetworkErrorActivity::class.java))
        }
        // Finished in both branches, so going back from the next screen does not return here.
        finish()
    }
}
