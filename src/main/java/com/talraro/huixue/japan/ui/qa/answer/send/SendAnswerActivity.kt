/*
 * Lets the user write an answer to the question whose id and title arrive through start's intent
 * extras. send trims the text, refuses an empty one, then posts it with the loading overlay shown.
 * On success it opens the new answer's detail page and finishes, so back does not return to the
 * editor. An unsuccessful reply or a failure hides the overlay and keeps the typed text.
 */
package com.talraro.huixue.japan.ui.qa.answer.send

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.dongtai.request.DongtaiPublishRequest
import app.network.route.target.Navigation
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import com.talraro.huixue.japan.R

/** 写回答: answers a question, then opens the answer. */
class SendAnswerActivity : StatusBarActivity() {

    companion object {
        private const val EXTRA_QUESTION_ID = "intent_questionId"
        private const val EXTRA_TITLE = "intent_title"

        fun start(context: Context, questionId: Int, title: String) {
            context.startActivity(Intent(context, SendAnswerActivity::class.java)
                .putExtra(EXTRA_QUESTION_ID, questionId)
                .putExtra(EXTRA_TITLE, title))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qa_send_answer_activity)
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra(EXTRA_TITLE)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_send).setOnClickListener { send() }
    }

    private fun send() {
        val content = findViewById<EditText>(R.id.et_content).text.toString().trim()
        if (content.isEmpty()) {
            ToastUtil.show("请输入回答内容")
            return
        }
        setLoadingVisible(true)
        // Only the content and the question id vary here; the empty list and empty string are
        // passed as they are. A missing id extra falls back to 0.
        DongtaiPublishRequest(content, emptyList(), "", intent.getIntExtra(EXTRA_QUESTION_ID, 0))
            .onSuccess { _, data, _ ->
                setLoadingVisible(false)
                val answer = data.data
                // A success without data is handled like an error and shows data.message.
                if (data.isSuccess && answer != null) {
                    Navigation.openAnswerDetail(this, answer.id)
                    finish()
                } else {
                    ToastUtil.show(data.message)
                }
            }
            .onFailure {
                setLoadingVisible(false)
                ToastUtil.show(it.message)
            }
            .withActivity(this)
            .executePost()
    }
}
