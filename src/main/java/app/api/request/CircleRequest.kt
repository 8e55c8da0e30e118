/*
 * Builds the request for one circle, chosen by ringId, for the current user, and decodes the JSON
 * reply into BaseData holding a single CircleBean.
 */
package app.api.request

import app.api.BaseData
import app.feed.endpoint.ApiUrls
import app.circle.model.CircleBean
import app.net.RequestBuilder
import app.util.JsonParser
import app.user.UserManager
import com.google.gson.reflect.TypeToken

class CircleRequest(private val ringId: Int) : RequestBuilder<BaseData<CircleBean>>() {

    override fun getParams(): Map<String, Any?> = mapOf(
        "userId" to UserManager.currentUser()?.id,
        "ringId" to ringId
    )

    override fun getUrl(): String = ApiUrls.intoRingUrl

    override fun parse(json: String): BaseData<CircleBean> =
        JsonParser.fromJson(json, CircleTypeToken().type)

    /**
     * Its type property gives parse the generic BaseData<CircleBean> type.
     */
    class CircleTypeToken : TypeToken<BaseData<CircleBean>>()
}
