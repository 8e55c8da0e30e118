/*
 * Shows a course to buy and pays for it. The start intent carries the course id, price id and
 * price; the price is shown at once and CourseDetailRequest fills in the picture, text and
 * teachers. Buying asks OrderNoRequest for an order and hands it to PayReceiver with the chosen
 * pay type. payCallback then opens PayResultActivity with the outcome. The pay receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.talraro.huixue.japan.ui.course.buy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.api.lesson.CourseDetailRequest
import app.api.lesson.bean.CourseBean
import app.data.order.OrderNoRequest
import app.imageloader.ImageLoader
import app.pay.PayReceiver
import app.ui.statusbar.StatusBarActivity
import app.user.UserManager
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.TitleBarView
import com.talraro.huixue.japan.ui.account.login.LoginActivity

/**
 * A course's page: what [CourseDetailRequest] tells of it and its price from the course list;
 * buying it makes an order and pays it with WeChat or Alipay, ending on [PayResultActivity].
 */
class CourseBuyActivity : StatusBarActivity() {

    companion object {
        private const val courseIdKey = "intent_courseId"
        private const val priceIdKey = "intent_priceId"
        private const val priceKey = "intent_price"

        fun start(context: Context, course: CourseBean) {
            val intent = Intent(context, CourseBuyActivity::class.java)
            intent.putExtra(courseIdKey, course.id)
            intent.putExtra(priceIdKey, course.priceId)
            intent.putExtra(priceKey, course.price)
            context.startActivity(intent)
        }
    }

    /**
     * 0 when the intent has no course id.
     */
    private val courseId by lazy { intent.getIntExtra(courseIdKey, 0) }
    private val payReceiver by lazy { PayReceiver(this) }
    private val payCallback = object : PayReceiver.PayCallback {
        // Both outcomes open the result screen, flagged true or false; the failure message is not
        // passed on.
        override fun onSuccess() = PayResultActivity.start(this@CourseBuyActivity, true)
        override fun onFailure(message: String) = PayResultActivity.start(this@CourseBuyActivity, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.course_buy_activity)
        setDarkStatusBar(true)
        findViewById<TitleBarView>(R.id.titleBarView).setTitle(getString(R.string.home_course))
        // The price comes from the intent, not from the detail request; without it only ¥ is
        // shown.
        findViewById<TextView>(R.id.tv_price).text = "¥${intent.getStringExtra(priceKey) ?: ""}"
        findViewById<TextView>(R.id.btn_wx).setOnClickListener { buy(PayReceiver.PayType.wx) }
        findViewById<TextView>(R.id.btn_zfb).setOnClickListener { buy(PayReceiver.PayType.zfb) }
        payReceiver.registerPayReceiver(this)
        loadDetail()
    }

    override fun onDestroy() {
        payReceiver.unregisterPayReceiver(this)
        super.onDestroy()
    }

    private fun loadDetail() {
        setLoadingVisible(true)
        CourseDetailRequest(courseId).onSuccess { _, data, _ ->
            setLoadingVisible(false)
            val detail = data.data
            // The detail is shown only when the call succeeded and carried data; otherwise the
            // server message is shown.
            if (data.isSuccess && detail != null) showDetail(detail) else ToastUtil.show(data.message)
        }.onFailure {
            setLoadingVisible(false)
            ToastUtil.show(it.message)
        }.withActivity(this).executePost()
    }

    private fun showDetail(detail: CourseDetailRequest.CourseDetail) {
        val course = detail.courseform
        // The picture URL is the detail's imageRoot with the course's coursePic appended.
        ImageLoader.loadFromActivity(this, detail.imageRoot + course.coursePic, findViewById<ImageView>(R.id.iv_image))
        findViewById<TextView>(R.id.tv_name).text = course.courseName
        findViewById<TextView>(R.id.tv_desc).text = course.courseDescWap
        findViewById<TextView>(R.id.tv_object).text = getString(R.string.course_buy_object, course.courseObject)
        findViewById<TextView>(R.id.tv_time).text = getString(R.string.course_buy_time, course.courseTime)
        // Teacher names are joined with 、 into one string.
        findViewById<TextView>(R.id.tv_teachers).text =
            getString(R.string.course_buy_teachers, detail.teacherList.joinToString("、") { it.teacherName })
    }

    private fun buy(payType: PayReceiver.PayType) {
        // Without a login the login screen opens and no order is made.
        if (!UserManager.isLogin()) {
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }
        setLoadingVisible(true)
        // The order is made for the intent's price id (0 if absent) and this course; payment
        // starts only when the call succeeds and returns an order.
        OrderNoRequest(intent.getIntExtra(priceIdKey, 0), courseId).onSuccess { _, data, _ ->
            setLoadingVisible(false)
            val order = data.data
            if (data.isSuccess && order != null) payReceiver.startPay(payType, order, payCallback) else ToastUtil.show(data.message)
        }.onFailure {
            setLoadingVisible(false)
            ToastUtil.show(it.message)
        }.withActivity(this).executePost()
    }
}
