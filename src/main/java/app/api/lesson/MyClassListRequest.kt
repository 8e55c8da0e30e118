/*
 * Describes a request for the current user's class list, sending the user id and parsing the JSON
 * reply into BaseData holding an ArrayList of ClassBean.
 */
package app.api.lesson

import app.net.AppConfig
import app.api.BaseData
import app.api.lesson.bean.ClassBean
import app.net.RequestBuilder
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

class MyClassListRequest : RequestBuilder<BaseData<ArrayList<ClassBean>>>() {

    /**
     * studentId is read from UserManager when the map is built; with no current user the value is
     * null.
     */
    override fun getParams(): Map<String, Any?> {
        return mapOf(
            "from" to 1,
            "studentId" to UserManager.currentUser()?.id
        )
    }

    override fun getUrl(): String = "${AppConfig.baseUrl}/app/getMyClassList"

    override fun parse(string: String): BaseData<ArrayList<ClassBean>> {
        // TypeToken keeps the nested ArrayList<ClassBean> type argument for the parser.
        val type = object : TypeToken<BaseData<ArrayList<ClassBean>>>() {}.type
        return JsonParser.fromJson(string, type)
    }
}
