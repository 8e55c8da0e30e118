/*
 * Shows the result of a course payment, which arrives as a boolean extra, and switches the icon,
 * status text and colour, message and chat button between success and failure. Callers launch it
 * through start, the only code that writes the extra. After a success, closing the screen also
 * opens the order list and asks OrderRefresher to refresh.
 */
package com.talraro.huixue.japan.ui.course.buy

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.lib.main.base.network.order.OrderRefresher
import app.ui.statusbar.StatusBarActivity
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.TitleBarView
import com.talraro.huixue.japan.ui.order.OrderListActivity

class PayResultActivity : StatusBarActivity() {

    companion object launcher {
        /**
         * Extra key that both start and the state getter must use.
         */
        private const val stateKey = "intent_state"

        fun start(context: Context, state: Boolean) {
            val intent = Intent(context, PayResultActivity::class.java)
            intent.putExtra(stateKey, state)
            context.startActivity(intent)
        }
    }

    // true when the payment succeeded
    private val state by lazy {
        // A missing extra reads as false, so a launch without start shows the failure screen and
        // skips the order-list jump in finish.
        intent.getBooleanExtra(stateKey, false)
    }

    /**
     * Runs on any call to finish, so the order list opens whichever way this screen is closed
     * after a success.
     */
    override fun finish() {
        if (state) {
            startActivity(Intent(this, OrderListActivity::class.java))
            OrderRefresher.instance.refresh(this)
        }
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.course_buy_result_activity)

        findViewById<TitleBarView>(R.id.titleBarView).apply {
            setTitle("支付结果")
        }

        findViewById<ImageView>(R.id.iv_icon).setImageResource(
            if (state) R.drawable.course_buy_result_icon_success
            else R.drawable.course_buy_result_icon_fail
        )

        findViewById<TextView>(R.id.tv_state).apply {
            text = if (state) "支付成功" else "支付失败"
            setTextColor(
                if (state) 0xff1eb005.toInt()
                else 0xffff7200.toInt()
            )
        }

        findViewById<TextView>(R.id.tv_text).apply {
            text = if (state) "稍后老师联系你开通直播课"
            else "对不起！您的课程支付未成功\n请直接拨打电话联系客服"
        }

        findViewById<Button>(R.id.btn_qq).apply {
            // Only the chat button is hidden on failure. The phone button stays visible in both
            // states.
            visibility = if (state) View.VISIBLE else View.GONE
            setOnClickListener {
                // startActivity throws when no app handles the URI scheme. Catching it keeps the
                // screen open, and the tap simply does nothing.
                try {
                    startActivity(
                        Intent(
                            "android.intent.action.VIEW",
                            Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=1000000001")
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        findViewById<Button>(R.id.btn_phone).apply {
            setOnClickListener {
                try {
                    // DIAL only opens the dialer with the number filled in, so no call permission
                    // is needed.
                    startActivity(
                        Intent(
                            "android.intent.action.DIAL",
                            Uri.parse("tel:000-00000000")
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
