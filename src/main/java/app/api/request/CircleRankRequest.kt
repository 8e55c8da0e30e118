/*
 * Requests one page of a circle's credit ranking and parses the reply into a BaseData list of
 * CreditBean. The circle goes out as ringId.
 */
package app.api.request

import app.api.BaseData
import app.data.request.bean.CreditBean
import app.feed.endpoint.ApiUrls
import app.net.RequestBuilder
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

/**
 * 圈子内的学分排行，每页20条
 */
class CircleRankRequest(private val circleId: Int, private val currentPage: Int) : RequestBuilder<BaseData<List<CreditBean>>>() {

    /**
     * The page size is fixed at 20, so the caller only picks currentPage. Changing it here changes
     * every ranking page.
     */
    override fun getParams(): Map<String, Any?> = mapOf(
        "ringId" to circleId,
        "currentPage" to currentPage,
        "pageSize" to 20
    )

    override fun getUrl(): String = ApiUrls.queryRingRank

    override fun parse(json: String): BaseData<List<CreditBean>> =
        JsonParser.fromJson(json, object : TypeToken<BaseData<List<CreditBean>>>() {}.type)
}
