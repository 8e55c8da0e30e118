/*
 * Fetches a question's share link, where the reply's payload is a plain string.
 */
package app.dongtai.request

import app.api.BaseData
import app.net.RequestBuilder
import app.network.url.ApiUrls
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

/** The share link of a question. */
class ShareQuestionRequest(private val questionId: Int) : RequestBuilder<BaseData<String>>() {
    override fun getUrl() = ApiUrls.shareNews

    /**
     * Uses the same parameter keys as HotTeacherListRequest, so the question id is sent as
     * dongtaiId.
     */
    override fun getParams(): Map<String, Any?> = mapOf(
        "userId" to UserManager.userInfo?.id,
        "dongtaiId" to questionId
    )

    override fun parse(json: String): BaseData<String> =
        JsonParser.fromJson(json, object : TypeToken<BaseData<String>>() {}.type)
}
