/*
 * Builds the attendance query for one class over a date range and turns the server's JSON reply
 * into a list of attendance records wrapped in BaseData. The RequestBuilder base draws on three
 * overrides: the params, the URL and the parser.
 */
package app.school.request

import app.net.AppConfig
import app.net.RequestBuilder
import app.api.BaseData
import app.school.request.bean.AttendanceBean
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AttendanceRequest(
    private val classId: Int,
    private val beginTime: Date,
    private val endTime: Date
) : RequestBuilder<BaseData<List<AttendanceBean>>>() {

    /**
     * Both bounds are formatted as year-month-day only, so any time of day carried by beginTime or
     * endTime is dropped before sending.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    override fun getParams() = mapOf(
        "from" to 1,
        "studentId" to UserManager.userInfo?.id,
        "classId" to classId, // 班级id
        "beginTime" to dateFormat.format(beginTime), // 开始时间
        "endTime" to dateFormat.format(endTime) // 结束时间
    )


    override fun parse(json: String): BaseData<List<AttendanceBean>> {
        val type = object : TypeToken<BaseData<List<AttendanceBean>>>() {}.type
        return JsonParser.fromJson(json, type)
    }

    override fun getUrl(): String {
        return "${AppConfig.baseUrl}/app/workAttendances"
    }
}
