/*
 * Loads one class task by its stored id and shows it above the answer composer, with a button that
 * opens the answer screen for it. Call setClassTaskId before load, because the request is built
 * from that id, which is 0 until set. Set the listener before load too, or the loaded task is not
 * reported. The question field stays null until a load succeeds, so the answer button does nothing
 * before then.
 */
package com.talraro.huixue.japan.ui.circle.classes.question.details

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import app.data.request.QuestionRequest
import app.lib.core.base.data.bean.answer.AnswerData
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.circle.classes.answer.send.SendAnswerActivity
import com.talraro.huixue.japan.ui.circle.classes.answer.send.SendAnswerView

/** A class task above its answers, with the button that answers it. */
class QuestionDetailsView(context: Context) : LinearLayout(context) {

    interface OnDetailsLoadedListener {
        fun onDetailsLoaded(bean: AnswerData.Question)
    }

    private var listener: OnDetailsLoadedListener? = null
    private var classTaskId = 0
    private var question: AnswerData.Question? = null

    init {
        orientation = VERTICAL
        inflate(context, R.layout.classes_question_details_view, this)
        findViewById<View>(R.id.btn_answer).setOnClickListener {
            // The view's context is cast to Activity, so this view only works when it is created
            // with an Activity context.
            question?.let { SendAnswerActivity.start(context as Activity, it) }
        }
    }

    fun setOnDetailsLoadedListener(listener: OnDetailsLoadedListener) {
        this.listener = listener
    }

    fun setClassTaskId(classTaskId: Int) {
        this.classTaskId = classTaskId
    }

    fun load() {
        QuestionRequest(classTaskId).onSuccess { _, data, _ ->
            val bean = data.data
            // A success flag with null data counts as a failure: only the server message is shown,
            // and question keeps its previous value.
            if (data.isSuccess && bean != null) {
                question = bean
                findViewById<SendAnswerView>(R.id.sendAnswerView).setQuestionBean(bean)
                // The listener hears the task only after the composer has it, so a listener that
                // reads the composer sees the same task.
                listener?.onDetailsLoaded(bean)
            } else {
                ToastUtil.show(data.message)
            }
        }.onFailure { ToastUtil.show(it.message) }.withActivity(context as Activity).executePost()
    }
}
