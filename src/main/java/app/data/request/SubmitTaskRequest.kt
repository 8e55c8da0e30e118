/*
 * Builds the request that submits a student's answer to a task. getParams gathers the task fields
 * plus the signed-in user's id, getUrl returns the save-answer endpoint, and parse turns the reply
 * JSON into a BaseData.
 */
package app.data.request

import app.api.BaseData
import app.util.JsonParser
import app.net.RequestBuilder
import app.task.model.api.ApiUrls
import app.user.UserManager
import com.google.gson.reflect.TypeToken
import java.io.File

class SubmitTaskRequest(
    private val taskType: String,
    private val className: String,
    private val wechatTaskId: Int,
    private val answerText: String,
    private val state: Int,
    private val taskOther: List<File>,
) : RequestBuilder<BaseData<*>>() {
    override fun getParams(): Map<String, Any?> {
        // If no user is signed in, userInfo is null and "userId" is sent as null.
        val userInfo = UserManager.currentUser()
        return mapOf(
            "taskType" to taskType,
            "className" to className,
            "userId" to userInfo?.userId,
            "wechatTaskId" to wechatTaskId,
            "answerText" to answerText,
            "state" to state,
            "taskOther" to if (taskOther.isNotEmpty()) {
                taskOther
            } else {
                null
            }
        )
    }

    override fun getUrl(): String {
        return ApiUrls.saveStudentAnswer
    }

    override fun parse(string: String): BaseData<*> {
        // The anonymous TypeToken subclass keeps the generic BaseData type available at runtime
        // for Gson.
        val type = object : TypeToken<BaseData<*>>() {}.type
        return JsonParser.fromJson<BaseData<*>>(string, type)
    }
}
