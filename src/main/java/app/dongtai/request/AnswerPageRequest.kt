/*
 * Fetches one page of answers to a question for the signed-in user, twenty per page, and parses
 * them into Moment items.
 */
package app.dongtai.request

import app.api.BaseData
import app.moment.model.Moment
import app.net.RequestBuilder
import app.network.url.ApiUrls
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

/** One page of a question's answers, newest or (hottest) most liked first. */
class AnswerPageRequest(private val questionId: Int, private val currentPage: Int, private val hottest: Boolean) : RequestBuilder<BaseData<List<Moment>>>() {
    /**
     * hottest only switches the endpoint. The newest order uses queryQAList, which
     * QuestionPageRequest also calls, with ringId rather than parentId.
     */
    override fun getUrl() = if (hottest) ApiUrls.getHotestAnswer else ApiUrls.queryQAList

    override fun getParams(): Map<String, Any?> = mapOf(
        "parentId" to questionId,
        "userId" to UserManager.userInfo?.id,
        "currentPage" to currentPage,
        "pageSize" to 20
    )

    override fun parse(json: String): BaseData<List<Moment>> =
        JsonParser.fromJson(json, object : TypeToken<BaseData<List<Moment>>>() {}.type)
}
