/*
 * Shows the settings screen, where a switch mirrors the stored push preference and each toggle
 * asks the Umeng PushAgent to enable or disable push. The agent's callbacks pass each outcome to
 * the main thread through the four task runnables. Only the success tasks write the stored
 * preference; the failure tasks log the error and show a toast.
 */
package com.talraro.huixue.japan.ui

import android.os.Bundle
import android.view.View
import app.ui.statusbar.StatusBarActivity
import app.shared.lib.core.urls.PushSetting
import com.talraro.huixue.japan.R
import com.umeng.message.IUmengCallback
import com.umeng.message.PushAgent
import kotlinx.android.synthetic.main.setting_activity.*

class SettingActivity : StatusBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.setting_activity)

        titleBarView.setTitle("设置")
        // This runs before the change listener is attached below, so loading the saved state does
        // not trigger an enable or disable call.
        s_push.isChecked = PushSetting.instance.isPushEnabled()
        (s_push.parent as View).setOnClickListener { s_push.isChecked = !s_push.isChecked }
        s_push.setOnCheckedChangeListener { buttonView, isChecked ->
            val pushAgent = PushAgent.getInstance(this)
            // The new checked state decides which agent call runs; the preference itself is
            // written only from a success callback.
            if (isChecked) {
                pushAgent.enable(object : IUmengCallback {
                    override fun onSuccess() {
                        // Each outcome is posted with runOnUiThread, so the preference write or
                        // toast runs on the main thread.
                        runOnUiThread(EnablePushSuccessTask)
                    }

                    override fun onFailure(code: String?, message: String?) {
                        runOnUiThread(EnablePushFailureTask(code,message))
                    }
                })
            } else {
                pushAgent.disable(object : IUmengCallback {
                    override fun onSuccess() {
                        runOnUiThread(DisablePushSuccessTask)
                    }

                    override fun onFailure(code: String?, message: String?) {
                        runOnUiThread(DisablePushFailureTask(code,message))
                    }
                })
            }
        }
    }
}
