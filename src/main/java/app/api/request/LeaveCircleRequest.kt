/*
 * Builds the request that leaves a circle. It sends the current user's id and the circle id to
 * ApiUrls.cancleCareRingUrl and parses the reply into a BaseData with an unspecified payload type.
 */
package app.api.request

import app.net.RequestBuilder
import app.feed.endpoint.ApiUrls
import com.google.gson.reflect.TypeToken
import app.api.BaseData
import app.user.UserManager
import app.util.JsonParser

class LeaveCircleRequest(private val circleId: Int) : RequestBuilder<BaseData<*>>() {
    override fun url(): String = ApiUrls.cancleCareRingUrl

    override fun parse(string: String): BaseData<*> = JsonParser.fromJson(string, object :
        TypeToken<BaseData<*>>() {}.type)

    /**
     * The constructor's circleId is sent under the key ringId, not circleId.
     */
    override fun params(): Map<String, Any?> = hashMapOf(
        "userId" to UserManager.getUserInfo()?.id,
        "ringId" to circleId,
    )
}
