/*
 * Posts the current user's id and an answer id to the cancel-tea-fabulous endpoint, then decodes
 * the reply as BaseData via StudentAnswerResultType.
 */
package app.dongtai.request

import app.net.RequestBuilder
import app.network.url.ApiUrls
import app.api.BaseData
import app.user.UserManager
import app.util.JsonParser

class UnlikeAnswerRequest(private val answerId: Int): RequestBuilder<BaseData<*>>() {
    override fun getUrl(): String {
        return ApiUrls.getCancelTeaFabulousUrl()
    }

    override fun getParams(): Map<String, Any?> {
        val params: MutableMap<String, Any?> = mutableMapOf()
        // Here the user id is sent under studentId rather than userId as in the sibling requests,
        // and it is null when there is no userInfo.
        params["studentId"] = UserManager.userInfo?.id
        params["dongtaiId"] = answerId
        return  params
    }

    override fun parse(string: String): BaseData<*> {
        return  JsonParser.fromJson<BaseData<*>>(string,StudentAnswerResultType().type)
    }
}
