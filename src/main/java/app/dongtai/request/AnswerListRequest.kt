/*
 * Fetches the signed-in user's answers, sending their id and parsing the reply into a BaseData
 * that holds a list of Moment objects.
 */
package app.dongtai.request

import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import app.api.BaseData
import app.moment.model.Moment as AnswerBean
import app.network.url.ApiUrls
import com.google.gson.reflect.TypeToken

class AnswerListRequest : RequestBuilder<BaseData<List<AnswerBean>>>() {

    override fun url(): String {
        return ApiUrls.myAnswerUrl
    }

    override fun params(): Map<String, Any?> {
        return mapOf(
            "userId" to UserManager.userInfo?.id
        )
    }


    override fun parse(string: String): BaseData<List<AnswerBean>> {
        // The anonymous TypeToken keeps the nested generic type, so Gson can build the list
        // elements.
        return JsonParser.fromJson<BaseData<List<AnswerBean>>>(
            string,
            object : TypeToken<BaseData<List<AnswerBean>>>() {}.type
        )
    }

}
