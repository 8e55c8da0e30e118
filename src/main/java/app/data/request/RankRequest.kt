/*
 * Fetches one page of the credit ranking of all users, twenty rows per page. The parameters carry
 * only paging and no user id.
 */
package app.data.request

import app.api.BaseData
import app.data.request.bean.CreditBean
import app.net.RequestBuilder
import app.task.model.api.ApiUrls
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

/**
 * 全部用户的学分排行，每页20条
 */
class RankRequest(private val currentPage: Int) : RequestBuilder<BaseData<List<CreditBean>>>() {

    override fun getParams(): Map<String, Any?> = mapOf(
        "currentPage" to currentPage,
        "pageSize" to 20
    )

    override fun getUrl(): String = ApiUrls.queryScoreRank

    /**
     * Parsed with a TypeToken so the list's element type survives erasure.
     */
    override fun parse(json: String): BaseData<List<CreditBean>> =
        JsonParser.fromJson(json, object : TypeToken<BaseData<List<CreditBean>>>() {}.type)
}
