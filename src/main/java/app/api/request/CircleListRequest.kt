/*
 * Builds the circle-list request: its parameters, its endpoint and the decoding of the JSON reply
 * into BaseData holding a CircleBean list.
 */
package app.api.request

import app.api.BaseData
import app.feed.endpoint.ApiUrls
import app.circle.model.CircleBean
import app.net.RequestBuilder
import app.util.JsonParser
import app.user.UserManager
import com.google.gson.reflect.TypeToken

class CircleListRequest : RequestBuilder<BaseData<List<CircleBean>>>() {

    /**
     * userId is null if no user is current.
     */
    override fun getParams(): Map<String, Any?> = mapOf(
        "userId" to UserManager.currentUser()?.id
    )

    override fun getUrl(): String = ApiUrls.myRingCanDoUrl

    override fun parse(json: String): BaseData<List<CircleBean>> =
        JsonParser.fromJson(json, CircleListTypeToken().type)

    /**
     * Subclassing TypeToken keeps the full generic type available at runtime for fromJson.
     */
    class CircleListTypeToken : TypeToken<BaseData<List<CircleBean>>>()
}
