/*
 * Sends a single commentId to the update-tea-comment endpoint and parses the reply as BaseData
 * through CommentResultType.
 */
package app.dongtai.request

import app.net.RequestBuilder
import app.network.url.ApiUrls
import app.api.BaseData
import app.util.JsonParser

class DeleteCommentRequest(private val commentId: Int) : RequestBuilder<BaseData<*>>() {
    override fun getUrl(): String {
        return ApiUrls.getUpdateTeaCommentUrl()
    }

    override fun getParams(): Map<String, Any?> {

        // commentId is the only field sent, and no user id is attached to this request.
        return mapOf("commentId" to commentId)
    }

    override fun parse(string: String): BaseData<*> {
        return JsonParser
            .fromJson<BaseData<*>>(string, CommentResultType().type)
    }

}
