/*
 * Fetches one page of the current student's messages for the current ring type, and parses the
 * reply into a BaseData holding a list of MessageBean.
 */
package app.dongtai.request

import app.api.BaseData
import app.moment.model.MessageBean
import app.network.url.ApiUrls
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import app.ring.RingManager
import com.google.gson.reflect.TypeToken

class PagedMessageListRequest(private val currentPage: Int) : RequestBuilder<BaseData<List<MessageBean>>>() {

    /**
     * pageSize is fixed at 20, so the caller chooses only currentPage, which is passed through
     * unchanged; studentId is null when there is no current user.
     */
    override fun getParams(): Map<String, Any?> {
        return mapOf(
            "studentId" to UserManager.currentUser()?.userId,
            "currentPage" to currentPage,
            "pageSize" to 20,
            "ringType" to RingManager.ringType
        )
    }

    override fun getUrl(): String {
        return  ApiUrls.getQueryStudentMsgUrl()
    }

    override fun parse(string: String): BaseData<List<MessageBean>> {
        val type = object : TypeToken<BaseData<List<MessageBean>>>() {}.type
        return JsonParser.fromJson(string, type)
    }
}
