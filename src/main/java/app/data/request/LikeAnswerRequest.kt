/*
 * Posts the current student's id with one answer id to the insert endpoint and parses the reply as
 * BaseData with no fixed data type.
 */
package app.data.request

import app.api.BaseData
import app.task.model.api.ApiUrls
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import com.google.gson.reflect.TypeToken

class LikeAnswerRequest(private val wechatAnswerId: Int) : RequestBuilder<BaseData<*>>() {
    override fun getParams(): Map<String, Any?> {
        return mapOf("studentId" to UserManager.getUserInfo()?.id, "wechatAnswerId" to wechatAnswerId)
    }

    override fun getUrl(): String {
        return ApiUrls.getInsertUrl()
    }

    override fun parse(string: String): BaseData<*> {
        // The star projection leaves the data type unspecified, so no typed payload is expected.
        val type = object : TypeToken<BaseData<*>>() {}.type
        return JsonParser.fromJson(string, type)
    }
}
