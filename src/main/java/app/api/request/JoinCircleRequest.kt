/*
 * Builds the request that joins a ring. It sends the current user's id and the given ring id to
 * ApiUrls.careRingUrl, and parse turns the JSON reply into a BaseData with an unspecified payload
 * type.
 */
package app.api.request

import app.net.RequestBuilder
import app.feed.endpoint.ApiUrls
import com.google.gson.reflect.TypeToken
import app.api.BaseData
import app.user.UserManager
import app.util.JsonParser

/**
 *   info: 圈相关操作接口请求
 */
class JoinCircleRequest(private val ringId: Int) : RequestBuilder<BaseData<*>>() {
    override fun url(): String = ApiUrls.careRingUrl

    /**
     * UserManager.getUserInfo() can return null, and then the userId value is null.
     */
    override fun params(): Map<String, Any?> = hashMapOf(
        "userId" to UserManager.getUserInfo()?.id,
        "ringId" to ringId,
    )

    override fun parse(string: String): BaseData<*> = JsonParser.fromJson(string, object :
        TypeToken<BaseData<*>>() {}.type)
}
