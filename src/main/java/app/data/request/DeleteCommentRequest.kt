/*
 * Sends a delete for one comment, pairing its id with the current user's id, and reads the reply
 * as BaseData with an unspecified payload.
 */
package app.data.request

import app.api.BaseData
import app.task.model.api.ApiUrls
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import com.google.gson.reflect.TypeToken

class DeleteCommentRequest(val commentId: Int) : RequestBuilder<BaseData<*>>() {

    override fun getParams(): Map<String, Any?> = mapOf(
        "commentId" to commentId,
        "userId" to UserManager.getUserInfo()?.id()
    )

    override fun getUrl(): String = ApiUrls.getDeleteCommentUrl()

    @Suppress("UNCHECKED_CAST")
    override fun parse(string: String): BaseData<*> {
        // The anonymous TypeToken subclass keeps the generic type past erasure, so JsonParser gets
        // the full target type.
        val type = object : TypeToken<BaseData<*>>() {}.type
        return JsonParser.fromJson(string, type)
    }

}
