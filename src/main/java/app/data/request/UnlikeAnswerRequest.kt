/*
 * Withdraws the current student's like on one answer: the answer id and the user's id go to
 * ApiUrls.getCancelFabulousUrl(), and the reply is read as BaseData with an open payload type.
 */
package app.data.request

import app.api.BaseData
import app.task.model.api.ApiUrls
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import com.google.gson.reflect.TypeToken

class UnlikeAnswerRequest(val wechatAnswerId: Int) : RequestBuilder<BaseData<*>>() {

    override fun getParams(): Map<String, Any?> = mapOf(
        "wechatAnswerId" to wechatAnswerId,
        "studentId" to UserManager.getUserInfo()?.id()
    )

    override fun getUrl(): String = ApiUrls.getCancelFabulousUrl()

    @Suppress("UNCHECKED_CAST")
    override fun parse(string: String): BaseData<*> {
        val type = object : TypeToken<BaseData<*>>() {}.type
        return JsonParser.fromJson(string, type)
    }

}
