/*
 * Posts a new question from a title and a description. send trims both, requires only the title,
 * then posts with the loading overlay shown. On success it opens SendQuestionSuccessActivity with
 * the new id and finishes; any error keeps the form filled.
 */
package com.talraro.huixue.japan.ui.qa.question.send

import android.os.Bundle
import android.view.View
import android.widget.EditText
import app.dongtai.request.QuestionPublishRequest
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import com.talraro.huixue.japan.R

/** 提问: a title and a description; once posted, the question's success page opens. */
class SendQuestionActivity : StatusBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qa_send_question_activity)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_send).setOnClickListener { send() }
    }

    private fun send() {
        val title = findViewById<EditText>(R.id.et_title).text.toString().trim()
        val content = findViewById<EditText>(R.id.et_content).text.toString().trim()
        // An empty description is allowed and is posted as an empty string.
        if (title.isEmpty()) {
            ToastUtil.show("请输入问题")
            return
        }
        setLoadingVisible(true)
        // Only the title and content come from the form; the empty lists and the empty string are
        // passed as they are.
        QuestionPublishRequest(emptyList(), title, content, emptyList(), "")
            .onSuccess { _, data, _ ->
                setLoadingVisible(false)
                val question = data.data
                if (data.isSuccess && question != null) {
                    SendQuestionSuccessActivity.start(this, question.id)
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
