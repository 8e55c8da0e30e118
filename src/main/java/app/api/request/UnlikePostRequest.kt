/*
 * Builds the request that removes a like from a post. It sends the current user's id and the post
 * id to ApiUrls.cancelTeaFabulousUrl and parses the reply into a BaseData with an unspecified
 * payload type.
 */
package app.api.request

import app.net.RequestBuilder
import app.feed.endpoint.ApiUrls
import com.google.gson.reflect.TypeToken
import app.api.BaseData
import app.user.UserManager
import app.util.JsonParser

class UnlikePostRequest(private val dongtaiId: Int) : RequestBuilder<BaseData<*>>() {
    override fun url(): String = ApiUrls.cancelTeaFabulousUrl

    /**
     * The user id is sent under the key studentId, where the other requests here use userId.
     */
    override fun params(): Map<String, Any?> = hashMapOf(
        "studentId" to UserManager.getUserInfo()?.id,
        "dongtaiId" to dongtaiId,
    )

    override fun parse(string: String): BaseData<*> = JsonParser.fromJson(string, object :
        TypeToken<BaseData<*>>() {}.type)
}
