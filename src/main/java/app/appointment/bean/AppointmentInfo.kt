/*
 * Holds the details of one course appointment as Gson reads them from JSON, using the keys named
 * in each SerializedName annotation. Because the class has a no-argument constructor, a key
 * missing from the JSON leaves its field at the default of 0 or an empty string. The class is
 * Serializable, so the whole object can be passed as one value. The two status checks compare
 * appointmentStatus with private constants.
 */
package app.appointment.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 *  预约详情数据
 */
class AppointmentInfo : Serializable {
    @SerializedName("id")
    var id = 0// 课程预约ID

    @SerializedName("appointmentStatus")
    var appointmentStatus = 0 // 课程预约状态

    @SerializedName("courseId")
    var courseId = 0 // 课程ID

    @SerializedName("alreadyAppointmented")
    var alreadyAppointmented = ""

    @SerializedName("appointmentValue")
    var appointmentValue = ""

    @SerializedName("beginTimeStr")
    var beginTimeStr = "" // 课程开始时间

    @SerializedName("description")
    var description = "" // 课程详情-描述

    @SerializedName("lessonImage")
    var lessonImage = ""

    @SerializedName("lessonName")
    var lessonName = "" // 课程小标题

    @SerializedName("roomClientToken")
    var roomClientToken = "" // 课程预约教室口令

    @SerializedName("roomNumber")
    var roomNumber = ""

    @SerializedName("teacherImage")
    var teacherImage = "" // 老师头像url链接

    @SerializedName("teacherName")
    var teacherName = "" // 老师姓名

    @SerializedName("courseDetailImage")
    var courseDetailImage = "" // 课程大图

    @SerializedName("midImage")
    var midImage = "" // 课程小图

    /**
     * Returns true only when appointmentStatus is 1. Any other value, including the default 0,
     * gives false.
     */
    fun isAppointed(): Boolean {
        return appointmentStatus == STATUS_APPOINTED
    }

    /**
     * Returns true only for status 2. A status such as 0 or 3 gives false here and in isAppointed,
     * so both checks can be false at once.
     */
    fun isCancelled(): Boolean {
        return appointmentStatus == STATUS_CANCELLED
    }

    companion object {
        private val STATUS_APPOINTED = 1
        private val STATUS_CANCELLED = 2
    }
}
