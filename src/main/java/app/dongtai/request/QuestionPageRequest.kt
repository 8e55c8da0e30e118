/*
 * Fetches one page of questions of the current ring, twenty per page, in either newest or hot
 * order.
 */
package app.dongtai.request

import app.api.BaseData
import app.moment.model.QuestionBean
import app.net.RequestBuilder
import app.network.url.ApiUrls
import app.ring.RingManager
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

/** One page of the Q&A ring's questions, newest first or (hot) most answered and followed first. */
class QuestionPageRequest(private val currentPage: Int, private val hot: Boolean) : RequestBuilder<BaseData<List<QuestionBean>>>() {
    /**
     * Both orders use this one URL; only the hot parameter differs between them.
     */
    override fun getUrl() = ApiUrls.queryQAList

    /**
     * ringId is read from RingManager each time the parameters are built. hot is sent as a number:
     * true becomes 1 and false becomes 0.
     */
    override fun getParams(): Map<String, Any?> = mapOf(
        "ringId" to RingManager.ringId,
        "userId" to UserManager.userInfo?.id,
        "currentPage" to currentPage,
        "pageSize" to 20,
        "hot" to if (hot) 1 else 0
    )

    override fun parse(json: String): BaseData<List<QuestionBean>> =
        JsonParser.fromJson(json, object : TypeToken<BaseData<List<QuestionBean>>>() {}.type)
}
