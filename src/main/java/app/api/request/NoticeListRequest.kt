/*
 * Builds one page of the user's notice list, with TaskReminder imported as NoticeBean. It sends
 * studentId, a fixed page size and the caller's page number, and parses the reply using
 * NoticeListType.
 */
package app.api.request

import app.api.BaseData
import app.feed.endpoint.ApiUrls
import app.circle.model.TaskReminder as NoticeBean
import app.net.RequestBuilder
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

class NoticeListRequest(private val currentPage:Int): RequestBuilder<BaseData<List<NoticeBean>>>() {

    class NoticeListType:TypeToken<BaseData<List<NoticeBean>>>()

    /**
     * pageSize is always 20. currentPage is passed through unchecked, so the caller owns page
     * numbering. studentId is null when no user info is present.
     */
    override fun getParams(): Map<String, Any?> = mapOf(
            "studentId" to UserManager.getUserInfo()?.studentId,
            "pageSize" to 20,
            "currentPage" to currentPage
    )

    override fun getUrl() = ApiUrls.queryMsgInformUrl()

    override fun parse(string: String): BaseData<List<NoticeBean>> = JsonParser.fromJson(string,NoticeListType().type)

}
