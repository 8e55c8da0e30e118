/*
 * Fetches the current student's messages of one messageType from the message query endpoint and
 * parses the reply into a BaseData of any payload type.
 */
package app.api.request

import app.api.BaseData
import app.feed.endpoint.ApiUrls
import app.net.RequestBuilder
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

class MessageRequest(private val messageType: Int) : RequestBuilder<BaseData<*>>() {

    override fun parse(string: String): BaseData<*> {
        return JsonParser.fromJson(string, object : TypeToken<BaseData<*>>() {}.type)
    }

    /**
     * The lambda is invoked at once, so each call gets a new map. studentId is null when no user
     * info is loaded.
     */
    override fun getParams(): Map<String, Any?> ={
        mapOf(
            "studentId" to UserManager.userInfo?.id,
            "messageType" to messageType
        )
    }()

    override fun getUrl(): String = ApiUrls.queryStudentMessageUrl

    companion object{
        // messageType 的取值
        val type1 = 1
        val type2 = 2
    }
}
