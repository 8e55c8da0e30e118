/*
 * Fetches the current user's question list and parses the JSON reply into a BaseData holding a
 * list of QuestionBean.
 */
package app.dongtai.request

import app.api.BaseData
import app.moment.model.QuestionBean
import app.network.url.ApiUrls
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import com.google.gson.reflect.TypeToken

class MyQuestionListRequest : RequestBuilder<BaseData<List<QuestionBean>>>() {

    override fun getParams(): Map<String, Any?> {
        // The id is keyed userId here, not studentId, and is null when there is no current user.
        return mapOf("userId" to UserManager.currentUser()?.userId)
    }

    override fun getUrl(): String {
        return ApiUrls.getMyQuestionUrl()
    }

    override fun parse(string: String): BaseData<List<QuestionBean>> {
        val type = object : TypeToken<BaseData<List<QuestionBean>>>() {}.type
        return JsonParser.fromJson(string, type)
    }

}
