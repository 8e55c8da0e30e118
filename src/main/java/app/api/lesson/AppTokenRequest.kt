/*
 * Builds a request to the appTokenAction endpoint that sends the push registration id together
 * with the current user and login state, and parses the reply as a BaseData of unspecified
 * payload. RequestBuilder receives the URL, parameters and parser through these overrides.
 */
package app.api.lesson

import app.net.AppConfig
import app.api.BaseData
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import app.util.AppInfo
import com.google.gson.reflect.TypeToken
import com.talraro.huixue.japan.application.App
import com.umeng.message.PushAgent

class AppTokenRequest : RequestBuilder<BaseData<*>>() {
    override fun getUrl(): String = "${AppConfig.baseUrl}/app/appTokenAction"

    /**
     * Values are read each time the parameters are built: userid falls back to 0 when there is no
     * user info, and islogin is 1 only while UserManager reports a login.
     */
    override fun getParams(): Map<String, Any?> = mutableMapOf("from" to 1,
            "userid" to (UserManager.getUserInfo()?.id ?: 0),
            "token" to PushAgent.getInstance(App.context).registrationId,
            "islogin" to if (UserManager.isLogin()) 1 else 0,
            "edition" to AppInfo.getEdition())

    override fun parse(string: String): BaseData<*> {
        return JsonParser.fromJson(string, AppTokenResultType().type)
    }

    /**
     * Subclassing TypeToken keeps the generic BaseData type available at runtime for JsonParser.
     */
    internal class AppTokenResultType : TypeToken<BaseData<*>>()
}
