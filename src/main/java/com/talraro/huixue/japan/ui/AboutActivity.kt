/*
 * Shows the about screen with the version name, support phone and channel code, plus an update
 * prompt shown only when the update manager reports a newer version. Tapping the version text or
 * the prompt starts the update.
 */
package com.talraro.huixue.japan.ui

import android.os.Bundle
import android.view.View
import app.ui.statusbar.StatusBarActivity
import app.shared.lib.core.urls.ChannelInfo
import com.talraro.huixue.japan.R
import app.shared.lib.core.common.version.VersionHelper
import app.shared.lib.core.update.UpdateManager
import kotlinx.android.synthetic.main.about_activity.*

class AboutActivity : StatusBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about_activity)

        setDarkStatusBar(true)
        titleBarView.setTitle("关于")
        titleBarView.refresh()

        tv_version.text = "当前版本：${VersionHelper.info.versionName()}"
        tv_phone.text = "客服电话：010-55550123"
        tv_channelCode.text = ChannelInfo.channel.code()

        val updateManager = UpdateManager.instance
        // The prompt's visibility is set only here in onCreate.
        if (updateManager.hasNewVersion()) {
            tv_new.visibility = View.VISIBLE
        } else {
            tv_new.visibility = View.GONE
        }
        tv_version.setOnClickListener {
            // Calls the prompt's listener, even when the prompt is hidden, so both views share one
            // new-version check.
            tv_new.callOnClick()
        }
        tv_new.setOnClickListener {
            // The check runs again at tap time, so a tap passed on from the version text does
            // nothing when no newer version exists.
            if (!updateManager.hasNewVersion()) return@setOnClickListener
            updateManager.startUpdate(this)
        }
    }
}
