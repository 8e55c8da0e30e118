/*
 * Runs an in-app payment through the Alipay or WeChat SDK and reports the outcome to a
 * caller-supplied PayCallback. startPay stores the callback, shows a loading dialog, requests a
 * server order by id, and passes the returned order data to the matching SDK. Results come back as
 * a package-scoped broadcast carrying a per-process token; onReceive checks the token, dismisses
 * the dialog and calls the callback. Register with registerPayReceiver before startPay and
 * unregister afterwards, or broadcast results are never delivered. Order-request failures skip the
 * broadcast and call the callback directly.
 */
package app.pay

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.carousel.LoadingDialog
import app.data.order.WxOrderRequest
import app.data.order.ZfbOrderRequest
import app.data.order.bean.OrderNoBean
import app.data.order.bean.WXOrderBean
import app.data.order.bean.ZFBOrderBean
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.talraro.huixue.japan.application.App
import java.util.UUID

class PayReceiver(private val activity: Activity) : BroadcastReceiver() {

     companion object {
         /**
          * Used by both senders and by the IntentFilter, and rechecked in onReceive.
          */
         private val BROADCAST_ACTION = "broadcast_pay" + PayReceiver::class.java.name
         private const val EXTRA_STATE = "intent_state"
         private const val EXTRA_MESSAGE = "intent_message"
         private const val EXTRA_TOKEN = "intent_token"
         /**
          * Generated once when the companion first loads, so it lasts for the process; onReceive
          * ignores any broadcast whose token differs.
          */
         private val RECEIVER_TOKEN = UUID.randomUUID().toString()
         /** The app's WeChat app id (a placeholder until the real one is set). */
         const val WX_APP_ID = "YOUR_WECHAT_APP_ID"

         /**
          * Public, so code outside this class can report a result; setPackage limits delivery to
          * the app's own package.
          */
         fun broadcastFailure(msg: String) {
             val intent = Intent()
             intent.action = BROADCAST_ACTION
             intent.setPackage(App.instance().packageName)
             intent.putExtra(EXTRA_TOKEN, RECEIVER_TOKEN)
             intent.putExtra(EXTRA_STATE, false)
             intent.putExtra(EXTRA_MESSAGE, msg)
             App.instance().sendBroadcast(intent)
         }

         fun broadcastSuccess() {
             val intent = Intent()
             intent.action = BROADCAST_ACTION
             intent.setPackage(App.instance().packageName)
             intent.putExtra(EXTRA_TOKEN, RECEIVER_TOKEN)
             intent.putExtra(EXTRA_STATE, true)
             App.instance().sendBroadcast(intent)
         }
     }

     /**
      * Built lazily on first use, once per receiver, against the activity passed in.
      */
     private val loadingProgress: LoadingDialog by lazy{
         LoadingDialog(activity)
    }
     /**
      * Holds the callback from the latest startPay; a second startPay before a result arrives
      * replaces it, so only the newest caller is notified.
      */
     private var callback: PayCallback? = null

     interface PayCallback {
         fun onSuccess()
         fun onFailure(message: String)
     }

     enum class PayType {
         zfb, wx
     }

     fun registerPayReceiver(context: Context?) {
         if (context != null) {
             try {
                 // From API 33 the not-exported flag keeps other apps from delivering to this
                 // receiver; older versions register without flags.
                 if (Build.VERSION.SDK_INT >= 33) {
                     context.registerReceiver(this, IntentFilter(BROADCAST_ACTION), Context.RECEIVER_NOT_EXPORTED)
                 } else {
                     context.registerReceiver(this, IntentFilter(BROADCAST_ACTION))
                 }
             } catch (e: Exception) {
                 e.printStackTrace()
             }
         }
     }

     fun unregisterPayReceiver(context: Context?) {
         if (context != null) {
             try {
                 // Android throws IllegalArgumentException when the receiver is not registered; it
                 // is caught and logged, so a repeated call only logs.
                 context.unregisterReceiver(this)
             } catch (e: Exception) {
                 e.printStackTrace()
             }
         }
     }

     override fun onReceive(context: Context?, intent: Intent?) {
         // If any of the three checks fails, the intent is ignored and the dialog stays up.
         if (intent != null && intent.action == BROADCAST_ACTION
             && intent.getStringExtra(EXTRA_TOKEN) == RECEIVER_TOKEN) {
             loadingProgress.dismiss()
             // A missing state extra reads as false and is handled as a failure; a missing message
             // becomes an empty string.
             val booleanExtra = intent.getBooleanExtra(EXTRA_STATE, false)
             if (booleanExtra) {
                 if (callback != null) {
                     callback!!.onSuccess()
                 }
             } else {
                 val message = intent.getStringExtra(EXTRA_MESSAGE)
                 if (callback != null) {
                     callback!!.onFailure(message ?: "")
                 }
             }
         }
     }

     fun startPay(payType: PayType, data: OrderNoBean, callback: PayCallback) {
         // The dialog is dismissed later, either in onReceive or in a request failure handler.
         this.callback = callback
         loadingProgress.show()
         if (payType == PayType.wx) {
             // 微信支付逻辑
             requestWechatOrder(data)
         } else if (payType == PayType.zfb) {
             // 支付宝支付逻辑
             requestAlipayOrder(data)
         }
     }

     // 微信下单
     private fun requestWechatOrder(data: OrderNoBean) {
         // On a success body the dialog stays up while the SDK runs; a non-success body or request
         // error dismisses it and reports body.msg or the exception message, with an empty string
         // for null.
         WxOrderRequest(data.orderId)
             .onSuccess { call, body, request ->
                 if (body.isSuccess()) {
                     val wxOrderBean = body.data
                     if (wxOrderBean != null) {
                         // 调用微信支付SDK
                         sendWechatRequest(wxOrderBean)
                     }
                 } else {
                     loadingProgress.dismiss()
                     callback?.onFailure(body.msg)
                 }
             }
             .onFailure { e ->
                 loadingProgress.dismiss()
                 callback?.onFailure(e.message ?: "")
             }
             .withActivity(activity)
             .executeGet()
     }

     // 构造PayReq对象
     private fun sendWechatRequest(data: WXOrderBean) {
         val wxAppId = WX_APP_ID
         val wxapi: IWXAPI = WXAPIFactory.createWXAPI(activity, wxAppId, false)
         wxapi.registerApp(wxAppId)
         val req = PayReq()
         req.appId = data.appId
         req.partnerId = data.partnerId
         req.prepayId = data.prepayId
         req.nonceStr = data.nonceStr
         req.timeStamp = data.timeStamp
         req.packageValue = data.packageValue
         req.sign = data.sign
         req.extData = "app data"
         // Only sends the request; nothing in this class turns the WeChat result into a broadcast.
         wxapi.sendReq(req)
     }

    // 支付宝支付
    private fun requestAlipayOrder(data: OrderNoBean) {
        ZfbOrderRequest(data.orderId)
            .onSuccess { call, body, request ->
                if (body.isSuccess()) {
                    val alipayParams = body.data
                    if (alipayParams != null) {
                        startAlipay(alipayParams)
                    }
                } else {
                    loadingProgress.dismiss()
                    callback?.onFailure(body.msg)
                }
            }
            .onFailure { e ->
                loadingProgress.dismiss()
                callback?.onFailure(e.message ?: "")
            }
            .withActivity(activity)
            .executeGet()
    }

    // 启动支付宝支付
    private fun startAlipay(alipayParams: ZFBOrderBean) {
        // Keys appear in alphabetical order with sign appended last, and values are interpolated
        // as they are, with no encoding applied here.
        val orderInfo = "app_id=${alipayParams.appId}&biz_content=${alipayParams.bizContent}&charset=${alipayParams.charset}&method=${alipayParams.method}&notify_url=${alipayParams.notifyUrl}&sign_type=${alipayParams.signType}&timestamp=${alipayParams.timestamp}&version=${alipayParams.version}&sign=${alipayParams.sign}"
        val payRunnable = Runnable {
            // payV2 blocks until the Alipay flow ends, so it runs on the thread started below;
            // true is the SDK's show-loading flag.
            val result = PayTask(activity).payV2(orderInfo, true)
            val handler = Handler(Looper.getMainLooper())
            // Posting to the main looper sends the broadcast from the UI thread; a null result map
            // makes resultStatus null, which takes the failure branch.
            handler.post {
                val resultStatus = result?.get("resultStatus")
                val resultInfo = result?.get("result")
                val memo = result?.get("memo")
                // "9000" 表示支付成功
                if (resultStatus == "9000") {
                    broadcastSuccess()
                } else {
                    // Every other status, including null, is reported with the same fixed message.
                    broadcastFailure("支付失败")
                }
            }
        }
        // Starts a new thread for each payment; it holds the activity until payV2 returns.
        Thread(payRunnable).start()
    }
}
