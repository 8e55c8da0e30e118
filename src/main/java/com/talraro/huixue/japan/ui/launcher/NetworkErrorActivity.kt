/*
 * Shows a network error screen. Its refresh button starts LauncherActivity again and finishes this
 * screen, so the error screen does not remain behind the launcher.
 */
package com.talraro.huixue.japan.ui.launcher

import android.content.Intent
import android.os.Bundle
import app.ui.statusbar.StatusBarActivity
import com.talraro.huixue.japan.R
import kotlinx.android.synthetic.main.network_error_activity.*

class NetworkErrorActivity : StatusBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.network_error_activity)
        setDarkStatusBar(true)
        btn_refresh.setOnClickListener {
            startActivity(Intent(this, LauncherActivity::class.java))
            finish()
        }
    }
}
