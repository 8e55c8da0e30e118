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
import com.talraro.huixue.japan.ui.course.buy.PayResultActivity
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

/** Payment as the course-buy screen would run it (that screen is not in the app): order, pay, result page. */
@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    private val server = Backend.start()
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private var result: String? = null
    private val receiver by lazy { PayReceiver(activity).apply { registerPayReceiver(activity) } }
    private val callback = object : PayReceiver.PayCallback {
        override fun onSuccess() { result = "paid" }
        override fun onFailure(message: String) { result = message }
    }

    private fun signIn() = UserManager.saveUserInfo(UserInfo().apply {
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
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        return result!!
    }

    private fun orderStates(list: OrderListActivity): List<String> {
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        rv.measure(0, 0)
        rv.layout(0, 0, 1080, 1920)
        return (0 until rv.adapter!!.itemCount).map {
            val row = rv.findViewHolderForAdapterPosition(it)!!.itemView
            row.findViewById<TextView>(R.id.tv_name).text.toString() + " " + row.findViewById<TextView>(R.id.tv_state).text
        }
    }

    @Test
    fun alipayPaymentEndsUnpaidOnTheFailurePage() {
        signIn()
        receiver.startPay(PayReceiver.PayType.zfb, newOrder(), callback)
        assertEquals("支付失败", payEnds())

        PayResultActivity.start(activity, false)
        val page = Backend.up(Robolectric.buildActivity(PayResultActivity::class.java, shadowOf(activity).nextStartedActivity))
        assertEquals("支付失败", page.findViewById<TextView>(R.id.tv_state).text.toString())
        assertEquals(View.GONE, page.findViewById<View>(R.id.btn_qq).visibility)
        page.findViewById<View>(R.id.btn_phone).performClick()
        assertEquals(Intent.ACTION_DIAL, shadowOf(page).nextStartedActivity.action)
        page.finish()
        assertNull(shadowOf(page).nextStartedActivity)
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
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.btn_qq).visibility)
        page.finish()
        assertEquals(OrderListActivity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
        Backend.waitFor { orderStates(open).size == 2 }
        assertEquals(listOf("日语N5精品班 未支付", "日语N5精品班 未支付"), orderStates(open))
    }

    @Test
    fun weChatRefusalsAndCancelEndUnpaid() {
        signIn()
        val before = server.hits("/app/getWxOrder")
        receiver.startPay(PayReceiver.PayType.wx, OrderNoBean().apply { orderId = "0" }, callback)
        assertEquals("订单不存在", payEnds())

        result = null
        receiver.startPay(PayReceiver.PayType.wx, newOrder(), callback)
        Backend.waitFor { server.hits("/app/getWxOrder") == before + 2 }
        // WeChat answers the pay request through the entry screen: the user cancelled
        val resp = PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }
        val content = "weixin://sendresp?appid=" + PayReceiver.WX_APP_ID
        val version = com.tencent.mm.opensdk.constants.Build.SDK_INT
        val intent = Intent(activity, WXPayEntryActivity::class.java).putExtras(Bundle().also { resp.toBundle(it) })
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", version)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, version, "com.tencent.mm"))
        val entry = Backend.up(Robolectric.buildActivity(WXPayEntryActivity::class.java, intent))
        assertTrue(entry.isFinishing)
        assertEquals("支付失败", payEnds())
    }
}
