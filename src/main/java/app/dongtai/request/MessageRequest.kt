/*
 * Sends the current student's id, a fixed message type of 1 and the current ring type to the URL
 * from ApiUrls.getUpdateAllMsgStatusUrl, then parses the reply.
 */
package app.dongtai.request

import app.api.BaseData
import app.network.url.ApiUrls
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import app.ring.RingManager
import com.google.gson.reflect.TypeToken

class MessageRequest : RequestBuilder<BaseData<*>>() {

    override fun getParams(): Map<String, Any?> {
        return mapOf(
            "studentId" to UserManager.currentUser()?.userId,
            "messageType" to 1,
            "ringType" to RingManager.ringType
        )
    }

    override fun getUrl(): String {
        return ApiUrls.getUpdateAllMsgStatusUrl()
    }

    override fun parse(string: String): BaseData<*> {
        // The wildcard type argument leaves the payload unbound to any model class.
        val type = object : TypeToken<BaseData<*>>() {}.type
        return JsonParser.fromJson(string, type)
    }
}
