package app.client.core.base.api.lesson

import app.api.BaseData
import app.net.AppConfig
import app.net.RequestBuilder
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken
import java.io.IOException

/** Applies the current user for a trial class; the reply's status tells how it went. */
class ApplyTrialApi(private val courseId: Int) : RequestBuilder<ApplyTrialApi.Response>() {

    override fun getUrl() = "${AppConfig.baseUrl}/app/applyTrial"

    override fun getParams(): Map<String, Any?> =
        mapOf("courseId" to courseId, "userId" to UserManager.getUser()?.userId)

    override fun parse(json: String): Response {
        val body: BaseData<Response> = JsonParser.fromJson(json, object : TypeToken<BaseData<Response>>() {}.type)
        // A reply without data becomes an IOException carrying the server's message, which may be
        // null. Callers get either a Response or a failure.
        return body.data ?: throw IOException(body.message)
    }

    /** status: 0 = not logged in, 1 = applied now, 2 = applied before. */
    class Response {
        var status = 0
    }
}
