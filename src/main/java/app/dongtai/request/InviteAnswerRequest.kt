/*
 * Sends an invitation for another user to answer an item: the caller's id, toUserId and dongtaiId
 * go to a path under AppConfig.baseUrl, and the reply is parsed as a BaseData with an untyped
 * payload.
 */
package app.dongtai.request

import app.net.AppConfig
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import app.api.BaseData
import com.google.gson.reflect.TypeToken

class InviteAnswerRequest(private val toUserId: Int, private val dongtaiId: Int) : RequestBuilder<BaseData<*>>() {

    override fun url(): String {
        // The URL is built from baseUrl here rather than taken from ApiUrls.
        return "${AppConfig.baseUrl}/qa/inviteAnswer"
    }

    override fun params(): Map<String, Any?> {
        return mapOf(
            "userId" to UserManager.userInfo?.id,
            "toUserId" to toUserId,
            "dongtaiId" to dongtaiId
        )
    }


    override fun parse(string: String): BaseData<*> {
        return JsonParser.fromJson<BaseData<Any>>(
            string,
            object : TypeToken<BaseData<*>>() {}.type
        )
    }

}
