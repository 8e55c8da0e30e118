package app.data.request

import app.api.BaseData
import app.task.model.api.ApiUrls
import app.data.request.bean.AnswerItem
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import com.google.gson.reflect.TypeToken

/**
 * Fetches the answer list for one class; the response data is a list of AnswerItem.
 */
class AnswerListRequest(private val classId: Int) : RequestBuilder<BaseData<List<AnswerItem>>>() {
    override fun getParams(): Map<String, Any?> {
        // If no user is signed in, userId goes out as null.
        return mapOf("userId" to UserManager.getUserInfo()?.id, "classId" to classId)
    }

    override fun getUrl(): String {
        return ApiUrls.getInitResourceTypeUrl()
    }

    override fun parse(string: String): BaseData<List<AnswerItem>> {
        // The anonymous TypeToken subclass keeps the generic list type, which plain class literals
        // would erase.
        val type = object : TypeToken<BaseData<List<AnswerItem>>>() {}.type
        return JsonParser.fromJson(string, type)
    }
}
