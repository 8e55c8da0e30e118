/*
 * Requests one page of answers for a class, filtered by the type string, 20 per page, and parses
 * the reply as a list of AnswerBean in BaseData.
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
 * @description: 查看某个班级下，xx考试（xxx课外拓展），做/批阅的分页信息
 */
class ClassTypePageRequest(val classId: Int, val currentPage: Int, val type: String) : RequestBuilder<BaseData<List<AnswerBean>>>() {
    override fun getParams(): Map<String, Any?> {
        // pageSize is fixed at 20, so only currentPage changes from one page to the next.
        return mapOf("classId" to classId, "studentId" to UserManager.getUserInfo()?.id, "type" to type, "currentPage" to currentPage, "pageSize" to 20)
    }

    override fun getUrl(): String {
        return ApiUrls.getQueryClassAnswerUrl()
    }

    override fun parse(string: String): BaseData<List<AnswerBean>> {
        // This local val type shadows the type property inside parse.
        val type = object : TypeToken<BaseData<List<AnswerBean>>>() {}.type
        return JsonParser.fromJson(string, type)
    }
}
