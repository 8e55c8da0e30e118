/*
 * Fetches the current student's class orders. getParams sends the fixed from and orderType values
 * with the studentId, and parse reads the reply as BaseData holding a list of OrderBean.
 */
package app.data.order

import app.net.AppConfig
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import app.api.BaseData
import app.data.order.bean.OrderBean
import com.google.gson.reflect.TypeToken

class OrderListRequest : RequestBuilder<BaseData<List<OrderBean>>>() {
    override fun getParams(): Map<String, Any?> {
        return mapOf("from" to 1,
                "studentId" to UserManager.getUserInfo()?.studentId,
                "orderType" to 1)
    }

    override fun parse(string: String): BaseData<List<OrderBean>> {
        // The TypeToken keeps the List<OrderBean> argument, which erasure would otherwise drop.
        val type = object : TypeToken<BaseData<List<OrderBean>>>() {}.type
        return JsonParser.fromJson(string, type)
    }

    override fun getUrl(): String {
        return "${AppConfig.baseUrl}/app/getClassOrder"
    }
}
