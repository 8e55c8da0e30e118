/*
 * Fetches the trial course's classes for the current user, sending only the user id (null when
 * signed out). The reply is parsed into a BaseData ArrayList of CourseItem.
 */
package app.client.core.base.api.lesson

import app.api.BaseData
import app.net.AppConfig
import app.net.RequestBuilder
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

/** The trial course's classes, each marked applied when the current user applied for it. */
class CourseListApi : RequestBuilder<BaseData<ArrayList<CourseListApi.CourseItem>>>() {

    override fun getUrl() = "${AppConfig.baseUrl}/app/trialCourseList"

    override fun getParams(): Map<String, Any?> = mapOf("userId" to UserManager.getUser()?.userId)

    override fun parse(json: String): BaseData<ArrayList<CourseItem>> =
        JsonParser.fromJson(json, object : TypeToken<BaseData<ArrayList<CourseItem>>>() {}.type)

    /**
     * One class in the list. isApplied is true for classes this user has applied for. The image
     * and QR-code fields are addresses. Keys missing from the reply keep their defaults.
     */
    class CourseItem {
        var id = 0
        var isApplied = false
        var title = ""
        var className = ""
        var qrCodeUrl = ""
        var topImageUrl = ""
        var image1Url = ""
        var image2Url = ""
    }
}
