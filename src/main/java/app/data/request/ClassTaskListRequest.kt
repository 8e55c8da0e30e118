/*
 * Asks for one page of a class's tasks for the signed-in student, filtered by type, and parses the
 * reply into task questions.
 */
package app.data.request

import app.api.BaseData
import app.lib.core.base.data.bean.answer.AnswerData
import app.net.RequestBuilder
import app.task.model.api.ApiUrls
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

/** 班级的任务列表，按类型筛选（"" 为全部），每页20条 */
class ClassTaskListRequest(private val classId: Int, private val type: String, private val currentPage: Int) :
    RequestBuilder<BaseData<List<AnswerData.Question>>>() {
    /**
     * studentId is null when no user info is held. The type string is sent exactly as the caller
     * gives it.
     */
    override fun getParams(): Map<String, Any?> = mapOf(
        "classId" to classId,
        "studentId" to UserManager.getUserInfo()?.id,
        "type" to type,
        "currentPage" to currentPage,
        "pageSize" to 20
    )

    override fun getUrl(): String = ApiUrls.queryClassTask

    /**
     * The anonymous TypeToken keeps the nested generic list type at runtime, so Gson can build
     * each element.
     */
    override fun parse(string: String): BaseData<List<AnswerData.Question>> =
        JsonParser.fromJson(string, object : TypeToken<BaseData<List<AnswerData.Question>>>() {}.type)
}
