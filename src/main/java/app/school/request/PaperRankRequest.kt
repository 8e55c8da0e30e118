/*
 * Asks for the ranking of one paper, either overall or weekly, capped at 100 entries per page, and
 * parses the reply into BaseData holding a PaperRankData.
 */
package app.school.request

import app.net.AppConfig
import app.net.RequestBuilder
import app.api.BaseData
import app.school.request.bean.RankItem
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

class PaperRankRequest(private val paperId: Int, private val rankType: String) : RequestBuilder<BaseData<PaperRankRequest.PaperRankData>>() {

    /**
     * Holds the ranked items from the inner "data" field; the list starts empty, so it is never
     * null even before parsing fills it.
     */
    class PaperRankData {
        @SerializedName("data")
        var data: ArrayList<RankItem> = ArrayList()
    }

    /**
     * These are the rankType values on offer, but the constructor takes any String and sends it
     * unchanged.
     */
    companion object {
        const val rankType_all = "all"
        const val rankType_week = "week"
    }

    override fun getParams() = mapOf(
        "from" to 1,
        "studentId" to UserManager.userInfo?.id,     // 学生id
        "paperId" to paperId,
        "rankType" to rankType, // 排行类型
        "pageSize" to 100
    )

    override fun getUrl(): String {
        return "${AppConfig.baseUrl}/app/queryStudentTest"
    }

    override fun parse(json: String): BaseData<PaperRankData> {
        val type = object : TypeToken<BaseData<PaperRankData>>() {}.type
        return JsonParser.fromJson(json, type)
    }
}
