/*
 * Builds a password-change request for the signed-in user and decodes the reply into a BaseData
 * with any payload type.
 */
package app.user.request

import app.net.AppConfig
import app.util.JsonParser.parseJson
import app.net.RequestBuilder
import app.user.UserManager
import app.api.BaseData
import com.google.gson.reflect.TypeToken

/**
 * 设置密码
 */
class SetPasswordRequest(private val oldPwd: String, private val newPwd: String) : RequestBuilder<BaseData<*>>() {

    /**
     * newPwd fills both newPwd and verifyPwd, so the confirmation always matches.
     */
    override fun getParams(): Map<String, Any?> =
        mutableMapOf("from" to 1, "userId" to UserManager.userInfo?.id, "oldPwd" to oldPwd, "newPwd" to newPwd, "verifyPwd" to newPwd)

    override fun parse(string: String): BaseData<*> =string.parseJson(object : TypeToken<BaseData<*>>() {}.type)

    override fun getUrl(): String = "${AppConfig.baseUrl}/app/setPassword"
}
