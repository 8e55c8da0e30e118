/*
 * Builds a request that submits a feedback text for the current student and parses the reply as a
 * BaseData of unspecified payload.
 */
package app.api.lesson

import app.net.AppConfig
import app.api.BaseData
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import com.google.gson.reflect.TypeToken

class FeedBackRequest(private val feedBack: String) : RequestBuilder<BaseData<*>>() {
    override fun getUrl(): String = "${AppConfig.baseUrl}/app/addFeedBack"

    /**
     * Here from is the string "1", where AppTokenRequest sends the integer 1. studentId is null
     * when there is no user info, because this code sets no fallback of 0.
     */
    override fun getParams(): MutableMap<String, Any?> = mutableMapOf("from" to "1",
            "studentId" to UserManager.getUserInfo()?.id,
            "feedBack" to feedBack)

    override fun parse(string: String): BaseData<*> {
        return JsonParser.fromJson(string, FeedBackResultType().type)
    }

    internal class FeedBackResultType : TypeToken<BaseData<*>>()
}
