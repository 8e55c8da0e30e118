/*
 * Fetches the teacher class list for the signed-in user. The user's id is the only parameter, and
 * the reply is parsed into a list of class entries.
 */
package app.data.request

import app.api.BaseData
import app.net.RequestBuilder
import app.task.model.api.ApiUrls
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

/** 老师的班级列表 */
class ClassRequest : RequestBuilder<BaseData<List<ClassData.ClassEntry>>>() {
    /**
     * The id is null when no user info is held.
     */
    override fun getParams(): Map<String, Any?> = mapOf("userId" to UserManager.getUserInfo()?.id)

    override fun getUrl(): String = ApiUrls.getAppTeacherClass

    override fun parse(string: String): BaseData<List<ClassData.ClassEntry>> =
        JsonParser.fromJson(string, object : TypeToken<BaseData<List<ClassData.ClassEntry>>>() {}.type)
}
