/*
 * Requests WXOrderBean data for a given orderId. getParams pairs the order id with the current
 * studentId, and getUrl comes from ApiUrls rather than AppConfig. parse reads the reply as
 * BaseData wrapping one WXOrderBean.
 */
package app.data.order

import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import app.api.BaseData
import app.data.order.api.ApiUrls
import app.data.order.bean.WXOrderBean
import com.google.gson.reflect.TypeToken

class WxOrderRequest(val orderId : String):RequestBuilder<BaseData<WXOrderBean>>(){

    override fun getParams(): Map<String, Any?> {
        return mapOf("from" to 1,
                "orderId" to orderId,
                "studentId" to UserManager.getUserInfo()?.studentId
        )
    }

    override fun getUrl(): String {
        return ApiUrls.getWxOrderUrl()
    }

    override fun parse(string: String): BaseData<WXOrderBean> {
        val type = object : TypeToken<BaseData<WXOrderBean>>() {}.type
        return JsonParser.fromJson(string, type)
    }
}
