/*
 * Fetches the units and sections of one course for the current student, optionally narrowed to a
 * class, and parses the reply into BaseData holding an ArrayList of UnitBean.
 */
package app.school.request

import app.net.AppConfig
import app.net.RequestBuilder
import app.api.BaseData
import app.school.request.bean.UnitBean
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

/**
 * classId defaults to 0, which getParams treats as no class. For example, UnitSectionRequest(5)
 * sends classId as null, while UnitSectionRequest(5, 3) sends 3.
 */
class UnitSectionRequest(private val courseId: Int, private val classId: Int = 0) :
    RequestBuilder<BaseData<java.util.ArrayList<UnitBean>>>() {

    override fun getParams(): Map<String, Any?> = mapOf(
        "from" to 1,
        "studentId" to UserManager.userInfo?.id, // 学生id
        "courseId" to courseId, // 课程id
        "classId" to if (classId == 0) null else classId // 班级id，0 时不传
    )


    override fun parse(json: String): BaseData<java.util.ArrayList<UnitBean>> {
        val type = object : TypeToken<BaseData<java.util.ArrayList<UnitBean>>>() {}.type
        return JsonParser.fromJson(json, type)
    }

    override fun getUrl(): String {
        return "${AppConfig.baseUrl}/app/queryUnitSection"
    }


}
