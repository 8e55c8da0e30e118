package com.talraro.huixue.japan.ui

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import app.api.lesson.FeedBackRequest
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.TitleBarView

/** 意见反馈: sends the text the user typed (FeedBackRequest). */
class FeedbackActivity : StatusBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.feedback_activity)
        setDarkStatusBar(true)
        findViewById<TitleBarView>(R.id.titleBarView).setTitle(getString(R.string.main_mine_btn_feedback))
        findViewById<Button>(R.id.btn_submit).setOnClickListener { submit() }
    }

    private fun submit() {
        setLoadingVisible(true)
        // Sends the trimmed text. Whether it is accepted comes back as data.isSuccess.
        FeedBackRequest(findViewById<EditText>(R.id.et_feedback).text.toString().trim()).onSuccess { _, data, _ ->
            setLoadingVisible(false)
            if (data.isSuccess) {
                ToastUtil.show(getString(R.string.mine_feedback_sent))
                // The screen closes only when the server accepts. Otherwise the typed text stays
                // for another try.
                finish()
            } else {
                ToastUtil.show(data.message)
            }
        }.onFailure {
            setLoadingVisible(false)
            ToastUtil.show(it.message)
        }.withActivity(this).executePost()
    }
}
