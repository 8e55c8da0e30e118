/*
 * Requests the questions the signed-in user has collected, sending their user id to
 * ApiUrls.myCollectUrl and parsing the JSON reply into a BaseData that holds a list of
 * QuestionBean.
 */
package app.dongtai.request

import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import app.api.BaseData
import app.moment.model.QuestionBean
import app.network.url.ApiUrls
import com.google.gson.reflect.TypeToken

class FollowedQuestionListRequest : RequestBuilder<BaseData<List<QuestionBean>>>() {

    override fun url(): String {
        return ApiUrls.myCollectUrl
    }

    override fun params(): Map<String, Any?> {
        // userInfo is read each time params() runs, so the id sent is null when no user info is
        // loaded.
        return mapOf(
            "userId" to UserManager.userInfo?.id
        )
    }


    override fun parse(string: String): BaseData<List<QuestionBean>> {
        return JsonParser.fromJson<BaseData<List<QuestionBean>>>(
            string,
            object : TypeToken<BaseData<List<QuestionBean>>>() {}.type
        )
    }

}
