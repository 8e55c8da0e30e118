/*
 * Describes the request that asks the server for a new order number for one price and one course.
 * getUrl gives the endpoint, getParams gives the fields to send, and parse turns the response text
 * into BaseData<OrderNoBean>.
 */
package app.data.order

import app.net.RequestBuilder
import com.google.gson.reflect.TypeToken
import app.api.BaseData
import app.data.order.bean.OrderNoBean
import app.data.order.api.ApiUrls
import app.user.UserManager
import app.util.JsonParser

/**
 *  生成订单号 请求
 */
class OrderNoRequest(val priceId: Int,val coursesId:Int) : RequestBuilder<BaseData<OrderNoBean>>() {
    override fun parse(string: String): BaseData<OrderNoBean> {
        // The anonymous TypeToken subclass keeps the generic argument, so the nested data is
        // parsed as OrderNoBean rather than a plain map.
        val type = object : TypeToken<BaseData<OrderNoBean>>() {}.type
        return JsonParser.fromJson(string, type)
    }

    /**
     * "from" is always 1. studentId is null when UserManager has no user info.
     */
    override fun getParams(): Map<String, Any?> = mapOf(
        "from" to 1,
        "priceId" to priceId,
        "coursesId" to coursesId,
        "studentId" to UserManager.getUserInfo()?.studentId)

    override fun getUrl(): String {
        return ApiUrls.getOrderNoUrl()
    }
}
