/*
 * Posts the current user's id and the question id to the do-collect endpoint, then parses the
 * response as BaseData using QuestionStatusResultType.
 */
package app.dongtai.request

import app.net.RequestBuilder
import app.network.url.ApiUrls
import app.api.BaseData
import app.user.UserManager
import app.util.JsonParser

/**
 * Same params as UnfollowQuestionRequest, but posted to the do-collect URL instead of cancel-collect.
 */
class FollowQuestionRequest(private val questionId: Int): RequestBuilder<BaseData<*>>() {
    override fun getUrl(): String {
        return ApiUrls.getDoCollectUrl()
    }

    override fun getParams(): Map<String, Any?> {
        val params: MutableMap<String, Any?> = mutableMapOf()
        // This is null when UserManager has no userInfo, so the map then carries userId as null.
        params["userId"] = UserManager.userInfo?.id
        // The question id is sent under the dongtaiId key.
        params["dongtaiId"] = questionId
        return  params
    }

    override fun parse(string: String): BaseData<*> {
        return  JsonParser.fromJson<BaseData<*>>(string,QuestionStatusResultType().type)
    }
}
