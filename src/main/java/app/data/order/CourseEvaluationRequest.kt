/*
 * Submits a course evaluation. getParams combines the constructor's order, course, three point
 * scores and comment with the current user's studentId under evaluationForm-prefixed keys. getUrl
 * targets the evaluation path on AppConfig.baseUrl, and parse reads the reply as BaseData with an
 * unspecified payload type.
 */
package app.data.order

import app.net.AppConfig
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import app.api.BaseData
import com.google.gson.reflect.TypeToken

class CourseEvaluationRequest(
        private val orderId : Int,
        private val courseId: Int,
        private val teachingPoint : Int,
        private val servicePoint: Int,
        private val integrityPoint: Int,
        private val comment: String
) : RequestBuilder<BaseData<*>>() {
    override fun getParams(): Map<String, Any?> {
        return mapOf("from" to 1,
                "studentId" to UserManager.getUserInfo()?.studentId,
                "evaluationForm.orderId" to orderId,
                "evaluationForm.coursesId" to courseId,
                "evaluationForm.teachingPoint" to teachingPoint,
                "evaluationForm.servicePoint" to servicePoint,
                "evaluationForm.integrityPoint" to integrityPoint,
                "evaluationForm.evaluationContent" to comment )
    }

    override fun parse(string: String): BaseData<*> {
        // The anonymous TypeToken subclass keeps the generic type at runtime, which erasure would
        // otherwise drop.
        val type = object : TypeToken<BaseData<*>>() {}.type
        return JsonParser.fromJson(string, type)
    }

    override fun getUrl(): String {
        return "${AppConfig.baseUrl}/app/evaluation"
    }
}
