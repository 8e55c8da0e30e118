/*
 * Builds the detail request for one post identified by dongtaiId, sending the current user's id as
 * studentId, and decodes the reply into BaseData holding a CirclePost.
 */
package app.api.request

import app.api.BaseData
import app.feed.endpoint.ApiUrls
import app.circle.model.CirclePost
import app.net.RequestBuilder
import app.util.JsonParser
import app.user.UserManager
import com.google.gson.reflect.TypeToken

class PostRequest(private val dongtaiId: Int) : RequestBuilder<BaseData<CirclePost>>() {

    /**
     * studentId is null when no user is current, while dongtaiId is always sent.
     */
    override fun getParams(): Map<String, Any?> = mapOf(
        "dongtaiId" to dongtaiId,
        "studentId" to UserManager.currentUser()?.id
    )

    override fun getUrl(): String = ApiUrls.queryDongtaiDetailUrl

    override fun parse(json: String): BaseData<CirclePost> {
        return JsonParser.fromJson(json, PostTypeToken().type)
    }

    class PostTypeToken : TypeToken<BaseData<CirclePost>>()
}
