/*
 * Likes an answer for the signed-in user and parses the reply as a BaseData whose payload is left
 * untyped.
 */
package app.dongtai.request

import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import app.api.BaseData
import app.network.url.ApiUrls
import com.google.gson.reflect.TypeToken

class LikeAnswerRequest(private val answerId: Int) : RequestBuilder<BaseData<*>>() {

    override fun url(): String {
        return ApiUrls.doDianzanUrl
    }

    override fun params(): Map<String, Any?> {
        // The answer id is sent under the dongtaiId key, the same key the invite and search
        // requests use for their item ids.
        return mapOf(
            "userId" to UserManager.userInfo?.id,
            "dongtaiId" to answerId
        )
    }

    override fun parse(string: String): BaseData<*> {
        return JsonParser.fromJson<BaseData<Any>>(
            string,
            object : TypeToken<BaseData<*>>() {}.type
        )
    }

}
