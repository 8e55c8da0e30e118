/*
 * Posts the current user's id and the question id to the cancel-collect endpoint, then decodes the
 * reply as BaseData through QuestionResultType.
 */
package app.dongtai.request

import app.net.RequestBuilder
import app.network.url.ApiUrls
import app.api.BaseData
import app.user.UserManager
import app.util.JsonParser

class UnfollowQuestionRequest(private val questionId: Int): RequestBuilder<BaseData<*>>() {
    override fun getUrl(): String {
        return ApiUrls.getCancelCollectUrl()
    }

    override fun getParams(): Map<String, Any?> {
        val params: MutableMap<String, Any?> = mutableMapOf()
        params["userId"] = UserManager.userInfo?.id
        // The dongtaiId key carries the question id, and userId above is null when no userInfo is
        // loaded.
        params["dongtaiId"] = questionId
        return  params
    }

    override fun parse(string: String): BaseData<*> {
        return  JsonParser.fromJson<BaseData<*>>(string,QuestionResultType().type)
    }
}
