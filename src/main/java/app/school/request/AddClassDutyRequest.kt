/*
 * Builds the addClassDuty call for the current student: the parameters carry the class, the
 * comma-joined section ids and the remark, and Gson parses the reply text into an untyped
 * BaseData.
 */
package app.school.request

import app.net.AppConfig
import app.net.RequestBuilder
import app.api.BaseData
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

class AddClassDutyRequest(
    private val classId: Int,
    private val sectionIds: List<Int>,
    private val remark: String
) : RequestBuilder<BaseData<*>>() {

    override fun getUrl(): String {
        return "${AppConfig.baseUrl}/app/addClassDuty"
    }

    override fun getParams(): Map<String, Any?> {
        var sectionIdStr = ""
        // Each id is prefixed with a comma, so [3, 5] gives ",3,5" and then "3,5" once the first
        // comma is removed; an empty list stays "".
        for (i in sectionIds) {
            sectionIdStr += ","
            sectionIdStr += i
        }
        // drop the leading separator
        sectionIdStr = sectionIdStr.replaceFirst(",", "")
        // If getUserInfo returns null, studentId is sent as null.
        return mapOf(
            "from" to 1,
            "studentId" to UserManager.getUserInfo()?.getId(),
            "classId" to classId,
            "sectionIdStr" to sectionIdStr,
            "remark" to remark
        )
    }

    override fun parse(string: String): BaseData<*> {
        val type = ClassDutyResponseType().type
        return JsonParser.fromJson<BaseData<*>>(string, type)
    }

    class ClassDutyResponseType : TypeToken<BaseData<*>>()

}
