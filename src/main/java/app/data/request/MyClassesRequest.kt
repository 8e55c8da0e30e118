/*
 * Fetches the signed-in student's classes, sending only the student id, and parses the reply into
 * ClassData.
 */
package app.data.request

import app.api.BaseData
import app.net.RequestBuilder
import app.task.model.api.ApiUrls
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

/** 我的班级 */
class MyClassesRequest : RequestBuilder<BaseData<ClassData>>() {
    /**
     * Null when no user info is held.
     */
    override fun getParams(): Map<String, Any?> = mapOf("studentId" to UserManager.getUserInfo()?.id)

    override fun getUrl(): String = ApiUrls.queryMyClass

    override fun parse(string: String): BaseData<ClassData> =
        JsonParser.fromJson(string, object : TypeToken<BaseData<ClassData>>() {}.type)
}
