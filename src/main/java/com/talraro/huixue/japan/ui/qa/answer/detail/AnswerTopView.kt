/*
 * Loads one answer by id and fills the header views with the answerer's avatar, name, time and
 * text. setAnswerId stores the id and loads at once, and refresh can be called later to reload the
 * same id. After binding, bean holds the answer, and a listener set before the reply arrives is
 * told through onBeanBound.
 */
package com.talraro.huixue.japan.ui.qa.answer.detail

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.dongtai.request.AnswerDetailRequest
import app.imageloader.ImageLoader
import app.moment.model.Moment
import app.urls.AppUrls
import app.util.ToastUtil
import com.talraro.huixue.japan.R

/** The answer at the top of its page: who answered, when, and the text. */
class AnswerTopView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Null until the first successful load. If a later refresh fails, it keeps the last loaded
     * answer.
     */
    var bean: Moment? = null
    private var answerId = 0
    private var listener: OnTopViewListener? = null

    interface OnTopViewListener {
        fun onBeanBound(bean: Moment)
    }

    init {
        orientation = VERTICAL
        inflate(context, R.layout.qa_answer_detail_top_answer, this)
    }

    fun setOnListener(listener: OnTopViewListener) {
        this.listener = listener
    }

    fun setAnswerId(answerId: Int) {
        this.answerId = answerId
        refresh()
    }

    /** Loads the answer again and binds it. */
    fun refresh() {
        AnswerDetailRequest(answerId)
            .onSuccess { _, data, _ ->
                val answer = data.data
                if (data.isSuccess && answer != null) {
                    bean = answer
                    ImageLoader.loadFromContext(context, AppUrls.toImageUrl(answer.stuIcon), findViewById<ImageView>(R.id.iv_head), R.drawable.user_head_default)
                    findViewById<TextView>(R.id.tv_name).text = answer.stuName
                    findViewById<TextView>(R.id.tv_time).text = answer.createTime
                    findViewById<TextView>(R.id.tv_content).text = answer.content
                    listener?.onBeanBound(answer)
                } else {
                    // A successful reply with no data is treated as a removed answer, while an
                    // unsuccessful one shows the server's message.
                    ToastUtil.show(if (data.isSuccess) "回答不存在或已删除" else data.message)
                }
            }
            .onFailure { ToastUtil.show(it.message) }
            .executePost()
    }
}
