/*
 * Asks for the signed-in student's real name, sending the student id and reading the reply into a
 * BaseData that holds a String.
 */
package app.user.request

import app.net.AppConfig
import app.util.JsonParser.parseJson
import app.net.RequestBuilder
import app.user.UserManager
import app.api.BaseData
import com.google.gson.reflect.TypeToken

class RealNameRequest : RequestBuilder<BaseData<String>>() {
    /**
     * userInfo?.id yields null when UserManager holds no user info.
     */
    override fun getParams(): Map<String, Any?> = mutableMapOf("studentId" to UserManager.userInfo?.id)

    override fun parse(string: String): BaseData<String> = string.parseJson(object : TypeToken<BaseData<String>>() {}.type)

    override fun getUrl(): String = "${AppConfig.baseUrl}/ring/getRealName"
}
