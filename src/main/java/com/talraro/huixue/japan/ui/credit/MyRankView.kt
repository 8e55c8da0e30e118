/*
 * Shows the signed-in user's credit rank, overall or in one circle, fetched each time setCircleId
 * is called; the rule button opens CreditRuleDialog. Nothing loads until setCircleId is called.
 */
package com.talraro.huixue.japan.ui.credit

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.api.BaseData
import app.data.request.CreditRequest
import app.ui.credit.CreditRuleDialog
import app.data.request.bean.CreditBean
import app.imageloader.ImageLoader
import app.net.RequestBuilder
import app.urls.AppUrls
import app.user.UserManager
import app.util.ToastUtil
import com.talraro.huixue.japan.R

/**
 * The signed-in user's own rank and credit, overall or in one circle, and the way to the credit
 * rules; hidden without a login.
 */
class MyRankView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        // Inflates its layout into this view, so the views found later are its children.
        LayoutInflater.from(context).inflate(R.layout.rank_my_rank_view, this, true)
        findViewById<TextView>(R.id.btn_rule).setOnClickListener { CreditRuleDialog(context).show() }
    }

    /** 0: overall ranking, else the ranking in that circle. */
    fun setCircleId(circleId: Int) {
        // Visibility follows the login state at call time; without a login the view hides and no
        // request is made.
        visibility = if (UserManager.isLogin()) VISIBLE else GONE
        if (!UserManager.isLogin()) return
        val request: RequestBuilder<BaseData<CreditBean>> =
            if (circleId == 0) CreditRequest() else app.api.request.CreditRequest(circleId)
        request.onSuccess { _, data, _ ->
            if (data.isSuccess) {
                data.data?.let { bind(it) }
            } else {
                ToastUtil.show(data.message)
            }
        }.onFailure { ToastUtil.show(it.message) }.withView(this).executePost()
    }

    private fun bind(bean: CreditBean) {
        ImageLoader.loadFromView(this, AppUrls.toImageUrl(bean.head), findViewById<ImageView>(R.id.iv_head), R.drawable.user_head_default)
        findViewById<TextView>(R.id.tv_name).text = bean.name
        // Fills fixed Chinese templates; for example, rank 5 becomes 第5名.
        findViewById<TextView>(R.id.tv_rank).text = "第${bean.rank}名"
        findViewById<TextView>(R.id.tv_day).text = "坚持打卡${bean.signDays}天"
        findViewById<TextView>(R.id.tv_gold).text = "${bean.credit}积分"
    }
}
