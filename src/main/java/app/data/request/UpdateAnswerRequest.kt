/*
 * Builds the request that updates one answer by its id. It sends answerId and the signed-in user's
 * id to the update endpoint and parses the reply as BaseData.
 */
package app.data.request

import app.api.BaseData
import app.util.JsonParser
import app.net.RequestBuilder
import app.task.model.api.ApiUrls
import app.user.UserManager
import com.google.gson.reflect.TypeToken

class UpdateAnswerRequest(
    val answerId: Int
) : RequestBuilder<BaseData<*>>() {
    override fun getParams(): Map<String, Any?> {
        // With no signed-in user, "userId" maps to null.
        val userInfo = UserManager.currentUser()
        return mapOf(
            "answerId" to answerId,
            "userId" to userInfo?.userId,
        )
    }

    override fun getUrl(): String {
        return ApiUrls.updateAnswerById
    }

    override fun parse(string: String): BaseData<*> {
        val type = object : TypeToken<BaseData<*>>() {}.type
        return JsonParser.fromJson<BaseData<*>>(string, type)
    }
}
