/*
 * Queries one question's detail with the current student's id and the question id, and parses the
 * reply into a BaseData holding a QuestionBean.
 */
package app.dongtai.request

import app.net.AppConfig
import app.api.BaseData
import app.moment.model.QuestionBean
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import com.google.gson.reflect.TypeToken

/**
 * 问题详情
 */
class QuestionDetailRequest(private val questionId: Int) : RequestBuilder<BaseData<QuestionBean>>() {

    /**
     * The question id goes under dongtaiId to the same endpoint AnswerDetailRequest uses, so only
     * the parsed type differs between the two.
     */
    override fun getParams(): Map<String, Any?> {
        return mapOf(
            "studentId" to UserManager.currentUser()?.userId,
            "dongtaiId" to questionId
        )
    }

    override fun getUrl(): String {
        return "${AppConfig.baseUrl}/wechatFabulous/queryDongtaiDetai"
    }

    override fun parse(string: String): BaseData<QuestionBean> {
        val type = object : TypeToken<BaseData<QuestionBean>>() {}.type
        return JsonParser.fromJson(string, type)
    }
}
