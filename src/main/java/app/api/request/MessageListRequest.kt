/*
 * Fetches one page of the current student's messages and decodes the JSON reply into BaseData
 * wrapping a list of MessageBean.
 */
package app.api.request

import app.circle.model.MessageBean
import app.feed.endpoint.ApiUrls
import app.net.RequestBuilder
import com.google.gson.reflect.TypeToken
import app.api.BaseData
import app.user.UserManager
import app.util.JsonParser

class MessageListRequest (private val currentPage :Int):RequestBuilder<BaseData<List<MessageBean>>>(){
    override fun getParams(): Map<String, Any?> {
        var userInfo = UserManager.getCurrentUser()
        // Page size is fixed at 20, so only currentPage selects which slice the server returns.
        return mapOf("studentId" to userInfo?.id,"currentPage" to currentPage,"pageSize" to 20)

    }

    override fun getUrl(): String {
        return ApiUrls.getQueryStudentMessageUrl()
    }

    override fun parse(string: String): BaseData<List<MessageBean>> {
        return JsonParser.fromJson(string, MessageListTypeToken().type)
    }

    /**
     * Keeps the nested generic type, so list elements decode as MessageBean rather than generic
     * maps.
     */
    internal class MessageListTypeToken : TypeToken<BaseData<List<MessageBean>>>()
}
