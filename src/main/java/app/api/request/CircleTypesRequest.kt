/*
 * Requests every circle, grouped by category, for the current user. The reply is parsed into a
 * BaseData list of CircleType, each category holding its own CircleBean list.
 */
package app.api.request

import app.api.BaseData
import app.circle.model.CircleBean
import app.feed.endpoint.ApiUrls
import app.net.RequestBuilder
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

/**
 * 全部圈子，按分类分组
 */
class CircleTypesRequest : RequestBuilder<BaseData<List<CircleTypesRequest.CircleType>>>() {

    /**
     * The only parameter is the current user's id, which is null when no one is signed in.
     */
    override fun getParams(): Map<String, Any?> = mapOf(
        "userId" to UserManager.currentUser()?.id
    )

    override fun getUrl(): String = ApiUrls.allRing

    override fun parse(json: String): BaseData<List<CircleType>> =
        JsonParser.fromJson(json, object : TypeToken<BaseData<List<CircleType>>>() {}.type)

    /**
     * One category in the reply: its id, its name and the circles filed under it.
     */
    class CircleType {
        @SerializedName("id")
        var id = 0

        @SerializedName("name")
        var name: String = ""

        // If the reply has no circles key, the empty default list stays in place.
        @SerializedName("circles")
        var circles: List<CircleBean> = arrayListOf()
    }
}
