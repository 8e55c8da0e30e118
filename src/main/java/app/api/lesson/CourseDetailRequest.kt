/*
 * Describes one call to the course-detail endpoint: the URL is the configured base URL plus a
 * fixed path, the parameters join the constructor's courseId with the current user's id, and parse
 * turns the reply into a BaseData holding a nullable CourseDetail, whose nested classes hold the
 * response fields.
 */
package app.api.lesson

import app.net.AppConfig
import app.api.BaseData
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

class CourseDetailRequest(
    val courseId: Int
) : RequestBuilder<BaseData<CourseDetailRequest.CourseDetail?>>() {

    override fun getUrl(): String {
        return "${AppConfig.baseUrl}/app/getBoutiqueDetail"
    }

    override fun parse(string: String): BaseData<CourseDetail?> {
        // The anonymous TypeToken subclass keeps the full generic type, including the nullable
        // CourseDetail, which a plain class reference would lose to erasure.
        val type = object : TypeToken<BaseData<CourseDetail?>>() {}.type
        return JsonParser.fromJson(string, type)
    }

    /**
     * studentId is null when UserManager returns no user, while "from" is always sent as the
     * string "1".
     */
    override fun getParams(): Map<String, Any?> = mapOf(
        "from" to "1",
        "courseId" to courseId,
        "studentId" to UserManager.getUser()?.userId
    )

    class CourseDetail {
        @SerializedName("imageRoot") val imageRoot: String = ""
        @SerializedName("courseform") val courseform: CourseForm = CourseForm()
        @SerializedName("teacherList") val teacherList: ArrayList<Teacher> = ArrayList()
        // This is the only var in CourseDetail, so it can be reassigned after parsing, while the
        // other fields stay as built.
        @SerializedName("isApply") var isApply: Boolean = false
        @SerializedName("isDelay") val isDelay: Boolean = false
        @SerializedName("applyCourseId") val applyCourseId: Int = 0
        @SerializedName("classId") val classId: Int = 0

        class CourseForm {
            @SerializedName("courseid") val courseId: Int = 0
            @SerializedName("coursename") val courseName: String = ""
            @SerializedName("coursedescwap") val courseDescWap: String = ""
            @SerializedName("courseobject") val courseObject: String = ""
            @SerializedName("coursetime") val courseTime: String = ""
            @SerializedName("coursePic")  val coursePic: String = ""
            @SerializedName("voideoid")   val videoId: String = ""
        }

        class Teacher {
            @SerializedName("teacherName") val teacherName: String = ""
        }
    }

}
