/*
 * Queries one answer's detail with the current student's id and the answer id, and parses the JSON
 * reply into a BaseData holding a Moment.
 */
package app.dongtai.request

import app.net.AppConfig
import app.api.BaseData
import app.moment.model.Moment as AnswerBean
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import com.google.gson.reflect.TypeToken

/**
 * 答案去详情
 */
class AnswerDetailRequest(private val answerId: Int) : RequestBuilder<BaseData<AnswerBean>>() {

    /**
     * The answer id is sent under the dongtaiId key, and studentId is null when there is no
     * current user.
     */
    override fun getParams(): Map<String, Any?> {
        return mapOf(
            "studentId" to UserManager.currentUser()?.userId,
            "dongtaiId" to answerId
        )
    }

    override fun getUrl(): String {
        return "${AppConfig.baseUrl}/wechatFabulous/queryDongtaiDetai"
    }

    override fun parse(string: String): BaseData<AnswerBean> {
        val type = object : TypeToken<BaseData<AnswerBean>>() {}.type
        return JsonParser.fromJson(string, type)
    }
}
