/*
 * Builds the request that targets one comment by commentId at ApiUrls.updateTeaCommentUrl and
 * decodes the reply without a fixed payload type.
 */
package app.api.request

import app.api.BaseData
import app.feed.endpoint.ApiUrls
import app.net.RequestBuilder
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

class DeletePostCommentRequest(private val commentId: Int) : RequestBuilder<BaseData<*>>() {

    override fun getParams(): Map<String, Any?> = mapOf(
        "commentId" to commentId
    )

    override fun getUrl() = ApiUrls.updateTeaCommentUrl

    /**
     * BaseData<*> leaves the payload type unspecified, so callers get it back untyped.
     */
    override fun parse(json: String): BaseData<*> {
        return JsonParser.fromJson(json, CommentTypeToken().type)
    }

    class CommentTypeToken : TypeToken<BaseData<*>>()
}
