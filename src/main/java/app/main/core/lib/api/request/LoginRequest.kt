/*
 * Sends the phone number and password as params to the login path under baseUrl, and parses the
 * reply as BaseData holding UserInfo.
 */
package app.main.core.lib.api.request

import app.api.BaseData
import app.net.AppConfig
import app.net.RequestBuilder
import app.user.UserInfo
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

/**
 * 手机号密码登录
 */
class LoginRequest(private val phone: String, private val password: String) : RequestBuilder<BaseData<UserInfo>>() {
    override fun getUrl(): String = "${AppConfig.baseUrl}/app/login"

    override fun getParams(): Map<String, Any?> = mapOf("phone" to phone, "password" to password)

    /**
     * The TypeToken keeps the generic type that Gson needs.
     */
    override fun parse(json: String): BaseData<UserInfo> =
        JsonParser.fromJson(json, object : TypeToken<BaseData<UserInfo>>() {}.type)
}
