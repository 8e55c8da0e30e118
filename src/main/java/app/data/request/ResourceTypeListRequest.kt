/*
 * Sends the current user's id and a class id to the resource-type endpoint and parses the reply
 * with the same TypeToken pattern as the other requests.
 */
package app.data.request

import app.api.BaseData
import app.task.model.api.ApiUrls
import app.data.request.bean.ResourceTypeBean
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import com.google.gson.reflect.TypeToken

/**
 * Fetches the resource types for one class; the response data is a list of ResourceTypeBean.
 */
class ResourceTypeListRequest(private val classId: Int) : RequestBuilder<BaseData<List<ResourceTypeBean>>>() {
    override fun getParams(): Map<String, Any?> {
        // Unlike the answer requests, the user id goes under the key userId, not studentId, and is
        // null when no user info exists.
        return mapOf("userId" to UserManager.getUserInfo()?.id, "classId" to classId)
    }

    override fun getUrl(): String {
        return ApiUrls.getInitResourceTypeUrl()
    }

    override fun parse(string: String): BaseData<List<ResourceTypeBean>> {
        val type = object : TypeToken<BaseData<List<ResourceTypeBean>>>() {}.type
        return JsonParser.fromJson(string, type)
    }
}
