/*
 * Requests details of one class for the current student and parses the reply as a single ClassBean
 * wrapped in BaseData.
 */
package app.data.request

import app.api.BaseData
import app.task.model.api.ApiUrls
import app.data.request.bean.ClassBean
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import com.google.gson.reflect.TypeToken

class ClassDetailRequest(val classId: Int) : RequestBuilder<BaseData<ClassBean>>() {
    override fun getParams(): Map<String, Any?> {
        // With no user info from UserManager, studentId is sent as null rather than throwing.
        return mapOf("classId" to classId, "studentId" to UserManager.getUserInfo()?.id)
    }

    override fun getUrl(): String {
        return ApiUrls.getQueryClassInfoUrl()
    }

    override fun parse(string: String): BaseData<ClassBean> {
        val type = object : TypeToken<BaseData<ClassBean>>() {}.type
        return JsonParser.fromJson(string, type)
    }
}
