/*
 * Sends a new nickname for the signed-in student and decodes the reply into a BaseData.
 */
package app.user.request

import app.net.AppConfig
import app.util.JsonParser.parseJson
import app.net.RequestBuilder
import app.user.UserManager
import app.api.BaseData
import com.google.gson.reflect.TypeToken

class UpdateNickNameRequest(private val nickName: String) : RequestBuilder<BaseData<*>>() {
    /**
     * The map is built fresh on each call, so the id reflects whichever user is held at that
     * moment.
     */
    override fun getParams(): MutableMap<String, Any?> =
        mutableMapOf(
            "from" to "1",
            "studentId" to UserManager.userInfo?.id,
            "nickName" to nickName
        )

    override fun parse(string: String): BaseData<*> = string.parseJson(object : TypeToken<BaseData<*>>() {}.type)

    override fun getUrl(): String = "${AppConfig.baseUrl}/app/updateNikeName"
}
