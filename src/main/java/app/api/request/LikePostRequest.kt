package app.api.request

import app.api.BaseData
import app.feed.endpoint.ApiUrls
import app.net.RequestBuilder
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

/**
 * Posts the current user's id and the post id to the doDianzan endpoint; a missing user sends a
 * null userId.
 */
class LikePostRequest(private val postsId: Int) : RequestBuilder<BaseData<*>>() {
    override fun getUrl(): String {
        return ApiUrls.doDianzanUrl
    }
    override fun getParams(): Map<String, Any?> {
        // userInfo is read on each call, so a sign-in after the request was built is still picked
        // up.
        val userInfo = UserManager.userInfo
        val params = HashMap<String, Any?>()
        params.put("userId", userInfo?.id)
        // postsId goes out under the server key dongtaiId, as in CollectPostRequest.
        params.put("dongtaiId", postsId)
        return params
    }
    override fun parse(string: String): BaseData<*> {
        // The anonymous TypeToken keeps the generic type at runtime so the parser can build
        // BaseData.
        return JsonParser.fromJson(string, object : TypeToken<BaseData<*>>() {}.type)
    }

}
