/*
 * Builds the request that posts a reply to an answer. getUrl gives the comment endpoint, and
 * getParams combines the constructor values with the current user id and RingManager's ringId.
 * parse then decodes the response body into BaseData through CommentReplyResultType.
 */
package app.dongtai.request

import app.net.RequestBuilder
import app.network.url.ApiUrls
import app.api.BaseData
import app.user.UserManager
import app.util.JsonParser
import app.ring.RingManager

class CommentReplyRequest(
    private val answerId: Int,
    private val content: String,
    private val toUserId: Int,
    private val commentId: Int = 0
) : RequestBuilder<BaseData<*>>() {

    override fun getUrl(): String {
        return ApiUrls.getDoCommentUrl()
    }

    override fun getParams(): Map<String, Any?> {
        val params: MutableMap<String, Any?> = mutableMapOf()
        // This is null when UserManager has no userInfo, so the map then carries userId as null.
        params["userId"] = UserManager.userInfo?.id
        params["dongtaiId"] = answerId
        params["content"] = content
        // commentId defaults to 0, so a caller that omits it sends parentId 0.
        params["parentId"] = commentId
        params["toUserId"] = toUserId
        params["ringId"] = RingManager.ringId
        return params
    }

    override fun parse(string: String): BaseData<*> {

        return JsonParser
            .fromJson<BaseData<*>>(string, CommentReplyResultType().type)
    }
}
