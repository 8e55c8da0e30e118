/*
 * Requests one page of a circle's posts after lastId and parses the reply into a BaseData list of
 * CirclePost. The circle id goes out under the key ringId, beside the current user's id and the
 * type filter.
 */
package app.api.request

import app.api.BaseData
import app.circle.model.CirclePost
import app.feed.endpoint.ApiUrls
import app.net.RequestBuilder
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

/**
 * 圈子的动态，从 lastId 之后（0 为第一页）取一页，新的在前
 */
class CirclePostsRequest(private val lastId: Int, private val type: Int, private val circleId: Int) : RequestBuilder<BaseData<List<CirclePost>>>() {

    /**
     * With no signed-in user, userId is sent as null. A lastId of 0 asks for the first page.
     */
    override fun getParams(): Map<String, Any?> = mapOf(
        "userId" to UserManager.currentUser()?.id,
        "lastId" to lastId,
        "type" to type,
        "ringId" to circleId
    )

    override fun getUrl(): String = ApiUrls.getDongtai

    /**
     * The TypeToken keeps the element type, so each list entry is read as a CirclePost.
     */
    override fun parse(json: String): BaseData<List<CirclePost>> =
        JsonParser.fromJson(json, object : TypeToken<BaseData<List<CirclePost>>>() {}.type)

    companion object {
        /** 全部类型的动态 */
        fun defaultType() = 0
    }
}
