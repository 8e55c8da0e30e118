/*
 * Loads one question by questionId and shows its title, asker and text, with the text clipped to
 * three lines until setExpand(true). loadData shows the hosting activity's loading overlay while
 * fetching, and refreshData fetches without it. Both bind the result, keep it in questionBean and
 * tell the listener. questionId must be set before either is called.
 */
package com.talraro.huixue.japan.ui.qa.question.detail

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.dongtai.request.QuestionDetailRequest
import app.moment.model.QuestionBean
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import com.talraro.huixue.japan.R

/** The question at the top of its page: title, asker, text (folded unless expanded). */
class QuestionTopView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    var questionId = 0
    var questionBean: QuestionBean? = null
        private set
    private var listener: QuestionBeanListener? = null

    interface QuestionBeanListener {
        fun onLoaded(bean: QuestionBean)
    }

    init {
        orientation = VERTICAL
        inflate(context, R.layout.qa_question_top_view, this)
        setExpand(false)
    }

    fun setOnListener(listener: QuestionBeanListener) {
        this.listener = listener
    }

    fun setExpand(expand: Boolean) {
        // Int.MAX_VALUE lifts the limit. 3 is the folded height, which init applies once.
        findViewById<TextView>(R.id.tv_content).maxLines = if (expand) Int.MAX_VALUE else 3
    }

    /** Loads the question, showing the page's loading dialog meanwhile. */
    fun loadData() = fetch(true)

    fun refreshData() = fetch(false)

    private fun fetch(showLoading: Boolean) {
        // The overlay needs a StatusBarActivity context. Any other context makes the cast yield
        // null, and then no overlay is shown.
        val activity = context as? StatusBarActivity
        if (showLoading) activity?.setLoadingVisible(true)
        QuestionDetailRequest(questionId)
            .onSuccess { _, data, _ ->
                if (showLoading) activity?.setLoadingVisible(false)
                val bean = data.data
                // A success without data reads as a deleted question, and questionBean then keeps
                // its previous value.
                if (data.isSuccess && bean != null) bind(bean) else ToastUtil.show(if (data.isSuccess) "问题不存在或已删除" else data.message)
            }
            .onFailure {
                if (showLoading) activity?.setLoadingVisible(false)
                ToastUtil.show(it.message)
            }
            .executePost()
    }

    private fun bind(bean: QuestionBean) {
        questionBean = bean
        findViewById<TextView>(R.id.tv_title).text = bean.title
        findViewById<TextView>(R.id.tv_name).text = bean.stuName
        findViewById<TextView>(R.id.tv_content).text = bean.content
        listener?.onLoaded(bean)
    }
}
