/*
 * Drives the purchase screens under Robolectric against the local test backend and its store.
 * Helpers sign a user in by inserting a users row, create orders through OrderNoRequest, open the
 * course page from the course list, and find the pay result page among the intents a page has
 * started. A PayReceiver registered on a bare activity starts payments directly, and its callback
 * writes the outcome into result. Lists are measured and laid out by hand so their rows exist
 * before they are read.
 */
package app.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.order.OrderNoRequest
import app.data.order.bean.OrderNoBean
import app.user.UserInfo
import app.user.UserManager
import com.google.gson.JsonObject
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.account.login.LoginActivity
import com.talraro.huixue.japan.ui.course.buy.CourseBuyActivity
import com.talraro.huixue.japan.ui.course.buy.PayResultActivity
import com.talraro.huixue.japan.ui.main.home.item.course.CourseActivity
import com.talraro.huixue.japan.ui.order.OrderListActivity
import com.talraro.huixue.japan.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.Store
import testsupport.Backend

/** Buying a course from its page (opened from a course row): order, pay, result page, the orders. */
@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    private val server = Backend.start()
    /**
     * A plain activity, used as the context for the receiver and for starting PayResultActivity.
     */
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private var result: String? = null
    /**
     * Registered on first use, so only tests that touch receiver register it.
     */
    private val receiver by lazy { PayReceiver(activity).apply { registerPayReceiver(activity) } }
    private val callback = object : PayReceiver.PayCallback {
        // result is "paid" on success and the failure message otherwise.
        override fun onSuccess() { result = "paid" }
        override fun onFailure(message: String) { result = message }
    }

    private fun signIn() = UserManager.saveUserInfo(UserInfo().apply {
        // The saved user id is the id of the inserted row, so orders are made for a user the
        // backend knows.
        id = Store.id(server.store().insert("users", JsonObject().apply { addProperty("nickname", "买家") }))
    })

    private fun newOrder(): OrderNoBean {
        var bean: OrderNoBean? = null
        OrderNoRequest(1, 1).onSuccess { _, data, _ -> bean = data.data }.executePost()
        Backend.waitFor { bean != null }
        return bean!!
    }

    private fun payEnds(): String {
        Backend.waitFor { result != null }
        // The most recent dialog must be closed by the time the payment has ended.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        return result!!
    }

    private fun orderStates(list: OrderListActivity): List<String> {
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        rv.measure(0, 0)
        // Laying out at 1080 by 1920 creates the view holders. Every row must fit in that area, or
        // the !! on its missing holder fails.
        rv.layout(0, 0, 1080, 1920)
        return (0 until rv.adapter!!.itemCount).map {
            val row = rv.findViewHolderForAdapterPosition(it)!!.itemView
            row.findViewById<TextView>(R.id.tv_name).text.toString() + " " + row.findViewById<TextView>(R.id.tv_state).text
        }
    }

    /** 精品课程 → a tap on the first course row → the course's page it opens. */
    private fun coursePage(): CourseBuyActivity {
        val courses = Backend.up(Robolectric.buildActivity(CourseActivity::class.java))
        val list = courses.findViewById<RecyclerView>(R.id.courseListView)
        // The tap waits until both course rows from the backend are bound.
        Backend.waitFor { list.adapter?.itemCount == 2 }
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The course page is built from the intent that the row's click started.
        return Backend.up(Robolectric.buildActivity(CourseBuyActivity::class.java, shadowOf(courses).nextStartedActivity))
    }

    /** The pay result page the course page opened (the payment SDK may have started screens before it). */
    private fun resultPage(page: Activity): PayResultActivity {
        var intent: Intent? = null
        Backend.waitFor {
            // Intents started earlier are drained and skipped. The search repeats inside waitFor
            // because the result page may be started later.
            intent = generateSequence { shadowOf(page).nextStartedActivity }.firstOrNull { it.component?.className == PayResultActivity::class.java.name }
            intent != null
        }
        return Backend.up(Robolectric.buildActivity(PayResultActivity::class.java, intent))
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun aCourseRowOpensItsPageWhereAlipayEndsUnpaidOnTheFailurePage() {
        UserManager.logout()
        val page = coursePage()
        Backend.waitFor { page.text(R.id.tv_name) == "日语N5精品班" }
        assertEquals("¥1980", page.text(R.id.tv_price))
        assertEquals("适合人群：零基础的日语学习者", page.text(R.id.tv_object))
        assertEquals("授课老师：山田老师、铃木老师", page.text(R.id.tv_teachers))
        page.findViewById<View>(R.id.btn_zfb).performClick()
        // When signed out, the pay button opens the login screen instead of paying.
        assertEquals(LoginActivity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)

        signIn()
        page.findViewById<View>(R.id.btn_zfb).performClick()
        val result = resultPage(page)
        assertEquals("支付失败", result.text(R.id.tv_state))
        // The failure page hides btn_qq, while the page in the next test shows it.
        assertEquals(View.GONE, result.findViewById<View>(R.id.btn_qq).visibility)
        result.findViewById<View>(R.id.btn_phone).performClick()
        assertEquals(Intent.ACTION_DIAL, shadowOf(result).nextStartedActivity.action)
        result.finish()
        // Leaving a failure page starts nothing, whereas leaving the page in the next test opens
        // the order list.
        assertNull(shadowOf(result).nextStartedActivity)
        val orders = Backend.up(Robolectric.buildActivity(OrderListActivity::class.java))
        // The order made for the failed payment remains, unpaid.
        Backend.waitFor { orderStates(orders) == listOf("日语N5精品班 未支付") }
    }

    @Test
    fun resultPageOpensTheOrdersAndRefreshesAnOpenList() {
        signIn()
        newOrder()
        val open = Backend.up(Robolectric.buildActivity(OrderListActivity::class.java))
        Backend.waitFor { orderStates(open) == listOf("日语N5精品班 未支付") }
        newOrder()
        PayResultActivity.start(activity, true)
        val page = Backend.up(Robolectric.buildActivity(PayResultActivity::class.java, shadowOf(activity).nextStartedActivity))
        // The page opened through start with true shows btn_qq.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.btn_qq).visibility)
        page.finish()
        assertEquals(OrderListActivity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
        // The list opened earlier must pick up the second order without being rebuilt.
        Backend.waitFor { orderStates(open).size == 2 }
        assertEquals(listOf("日语N5精品班 未支付", "日语N5精品班 未支付"), orderStates(open))
    }

    @Test
    fun weChatRefusalsAndCancelEndUnpaid() {
        signIn()
        // getWxOrder hits are counted from here: one for the direct payment and one for the course
        // page's button.
        val before = server.hits("/app/getWxOrder")
        // The backend refuses order id "0", which ends the payment with its message.
        receiver.startPay(PayReceiver.PayType.wx, OrderNoBean().apply { orderId = "0" }, callback)
        assertEquals("订单不存在", payEnds())

        val page = coursePage()
        page.findViewById<View>(R.id.btn_wx).performClick()
        Backend.waitFor { server.hits("/app/getWxOrder") == before + 2 }
        // WeChat answers the pay request through the entry screen: the user cancelled
        val resp = PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }
        val content = "weixin://sendresp?appid=" + PayReceiver.WX_APP_ID
        val version = com.tencent.mm.opensdk.constants.Build.SDK_INT
        // The cancelled PayResp is written into the intent's extras, along with the message fields
        // the entry screen receives.
        val intent = Intent(activity, WXPayEntryActivity::class.java).putExtras(Bundle().also { resp.toBundle(it) })
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", version)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, version, "com.tencent.mm"))
        val entry = Backend.up(Robolectric.buildActivity(WXPayEntryActivity::class.java, intent))
        // The entry screen finishes once it has handled the response.
        assertTrue(entry.isFinishing)
        // The cancelled payment reaches the course page's result page as a failure.
        assertEquals("支付失败", resultPage(page).text(R.id.tv_state))
    }
}
