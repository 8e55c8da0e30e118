/*
 * Describes the Alipay order request for an order id that already exists. It follows the same
 * RequestBuilder steps of URL, params and parse as the order-number request.
 */
package app.data.order

import app.net.RequestBuilder
import com.google.gson.reflect.TypeToken
import app.api.BaseData
import app.data.order.bean.ZFBOrderBean
import app.data.order.api.ApiUrls
import app.user.UserManager
import app.util.JsonParser

/**
 *  支付宝订单 请求
 */
class ZfbOrderRequest(val orderId: String) : RequestBuilder<BaseData<ZFBOrderBean>>() {
    override fun parse(string: String): BaseData<ZFBOrderBean> {
        // The TypeToken keeps ZFBOrderBean as the generic argument, so the nested payload comes
        // back typed.
        val type = object : TypeToken<BaseData<ZFBOrderBean>>() {}.type
        return JsonParser.fromJson(string, type)
    }

    /**
     * orderId is sent as given. studentId is null when no user is stored, and "from" is fixed at
     * 1.
     */
    override fun getParams(): Map<String, Any?> = mapOf(
        "from" to 1,
        "orderId" to orderId,
        "studentId" to UserManager.getUserInfo()?.studentId)

    override fun getUrl(): String {
        return ApiUrls.getZfbOrderUrl()
    }
}
