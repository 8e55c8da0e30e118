/*
 * A header view that shows one question's title, follow count and answer count. It fills itself
 * from a request keyed by questionId, and it refetches whenever that id changes or an
 * account-change broadcast arrives. fetchQuestion starts a posted request whose success callback
 * saves the body to the cache and renders it. It then reads that cache straight away, so a cached
 * copy can appear before the reply. The view stays hidden until setData runs, and the broadcast is
 * registered only between attach and detach.
 */
package com.talraro.huixue.japan.ui.qa.answer.detail

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.dongtai.request.QuestionDetailRequest
import app.moment.model.QuestionBean
import app.util.ToastUtil
import app.carousel.LoadingDialog
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.broadcast.AccountBroadcast

class QuestionTopView(context: Context, attributeSet: AttributeSet?) :
    FrameLayout(context, attributeSet) {


    private val accountBroadcast = AccountBroadcast()

    var questionId: Int = 0

        set(value) {
            // Only a different id triggers a fetch, and the field starts at 0. Assigning 5 twice
            // fetches once, and assigning 0 first fetches nothing.
            if (field != value) {
                field = value
                fetchQuestion()
            }
        }

    init {
        inflate(context, R.layout.qa_answer_detail_top_question, this)
        if (!isInEditMode) {
            // Hidden at runtime until setData makes it visible; the layout preview keeps it shown.
            visibility = View.GONE
        }
        accountBroadcast.setOnAccountChangeListener {
            fetchQuestion()
        }
    }


    private fun fetchQuestion() {
        // Both callbacks dismiss this dialog, but it is shown only when the cache read below finds
        // nothing.
        val loading = LoadingDialog(context)
        QuestionDetailRequest(questionId).onSuccess { body, data, api ->


            loading.dismiss()
            if (data.isSuccess()) {
                // Saving the raw body lets the next readCache for this id render at once.
                api.saveToCache(body!!)
                data.data?.let {
                    setData(it)
                }
            } else {
                // A server-reported failure only shows its message, so the view keeps whatever it
                // last displayed.
                ToastUtil.show(data.msg)
            }


        }.onFailure { exception ->
            loading.dismiss()
            ToastUtil.show(exception.message)
        }.executePost()


        // cached data is shown at once; the loading dialog only appears without it
        try {
            val base = QuestionDetailRequest(questionId)
                .readCache()
            base?.data?.let {
                setData(it)
                return
            }
            loading.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun setData(bean: QuestionBean) {
        visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_questionTitle).text = bean.title
        // The count gets a suffix, so a followCount of 12 shows as "12个关注".
        findViewById<TextView>(R.id.tv_followCount).text = "${bean.followCount}个关注"
        findViewById<TextView>(R.id.tv_answerCount).text = "${bean.answerCount}个回答"
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        accountBroadcast.register(context)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        accountBroadcast.unregister(context)
    }


}
