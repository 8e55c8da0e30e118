/*
 * Builds the request for one page of answers for the given id, 20 per page, and parses the reply
 * as a list of AnswerBean in BaseData.
 */
package app.data.request

import app.api.BaseData
import app.task.model.api.ApiUrls
import app.data.request.bean.AnswerBean
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import com.google.gson.reflect.TypeToken

/**
 * @description: 查看答案第2页，3页等
 */
class AnswerPageRequest(val id: Int, val answerId: Int, val currentPage: Int) : RequestBuilder<BaseData<List<AnswerBean>>>() {
    /**
     * studentId is null when UserManager has no user info.
     */
    override fun getParams(): Map<String, Any?> {
        // an answerId of 0 is sent as null
        return mapOf("id" to id, "studentId" to UserManager.getUserInfo()?.id,
                "answerId" to if (answerId != 0) answerId else null, "currentPage" to currentPage, "pageSize" to 20)
    }

    override fun getUrl(): String {
        return ApiUrls.getQueryAnswerByTaskIdUrl()
    }

    override fun parse(string: String): BaseData<List<AnswerBean>> {
        // The TypeToken subclass keeps the nested generic type that a plain class reference would
        // erase.
        val type = object : TypeToken<BaseData<List<AnswerBean>>>() {}.type
        return JsonParser.fromJson(string, type)
    }
}
