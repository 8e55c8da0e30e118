/*
 * Builds the hot circle list request. It sends the logged-in user's studentId to queryHotRingUrl()
 * and parses the JSON reply into BaseData holding a CircleBean list.
 */
package app.api.request

import app.api.BaseData
import app.circle.model.CircleBean
import app.feed.endpoint.ApiUrls
import app.net.RequestBuilder
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

/**
 * 查询正在火热圈子列表
 */
class HotCircleListRequest : RequestBuilder<BaseData<List<CircleBean>>>() {

    /**
     * Subclassing TypeToken keeps the nested generic type at runtime, so JsonParser can build the
     * list elements as CircleBean.
     */
    class CircleListType : TypeToken<BaseData<List<CircleBean>>>()

    override fun getParams(): Map<String, Any?> = mapOf("studentId" to UserManager.getUserInfo()?.studentId)

    override fun getUrl() = ApiUrls.queryHotRingUrl()

    override fun parse(string: String): BaseData<List<CircleBean>> = JsonParser.fromJson(string, CircleListType().type)

}
