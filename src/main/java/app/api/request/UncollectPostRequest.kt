/*
 * Builds the request that removes a post from the user's collection. It sends the current user's
 * id and the post id to ApiUrls.cancelCollectUrl and parses the reply into a BaseData with an
 * unspecified payload type.
 */
package app.api.request

import app.net.RequestBuilder
import app.feed.endpoint.ApiUrls
import com.google.gson.reflect.TypeToken
import app.api.BaseData
import app.user.UserManager
import app.util.JsonParser

/**
 *   info: 帖子相关操作接口请求
 */
class UncollectPostRequest(private val postsId: Int) : RequestBuilder<BaseData<*>>() {
    override fun url(): String = ApiUrls.cancelCollectUrl

    override fun parse(string: String): BaseData<*> = JsonParser.fromJson(string, object :
        TypeToken<BaseData<*>>() {}.type)

    /**
     * The post id goes out under the key dongtaiId, not postsId.
     */
    override fun params(): Map<String, Any?> = hashMapOf(
        "userId" to UserManager.getUserInfo()?.id,
        "dongtaiId" to postsId,
    )
}
