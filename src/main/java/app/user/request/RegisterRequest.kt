/*
 * Sends phone, SMS code and password to the register endpoint, or to the password-reset endpoint
 * when resetPassword is true. The parameters are the same either way. The reply is parsed as
 * BaseData with data of any type.
 */
package app.user.request

import app.api.BaseData
import app.net.AppConfig
import app.net.RequestBuilder
import app.util.JsonParser.parseJson
import com.google.gson.reflect.TypeToken

/**
 * 注册（resetPassword = true 时为找回密码）：手机号、短信验证码、新密码
 */
class RegisterRequest(private val phone: String, private val code: String, private val password: String,
                      private val resetPassword: Boolean = false) : RequestBuilder<BaseData<*>>() {
    override fun getUrl(): String = AppConfig.baseUrl + if (resetPassword) "/app/resetPassword" else "/app/register"

    override fun getParams(): Map<String, Any?> = mapOf("phone" to phone, "code" to code, "password" to password)

    override fun parse(string: String): BaseData<*> = string.parseJson(object : TypeToken<BaseData<*>>() {}.type)
}
