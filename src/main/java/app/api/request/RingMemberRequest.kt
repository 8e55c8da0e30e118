/*
 * Builds the query for another user's circles. It sends the target user and ring ids plus the
 * logged-in studentId to queryHerRingUrl(), then parses the reply into Data.
 */
package app.api.request

import app.api.BaseData
import app.circle.model.CircleBean
import app.feed.endpoint.ApiUrls
import app.net.RequestBuilder
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

/**
 * @desc 查询TA的圈子
 */
class RingMemberRequest(private val userId: Int, private val ringId: Int) : RequestBuilder<BaseData<RingMemberRequest.Data>>() {

    /**
     * An id of 0 is mapped to null. For example, RingMemberRequest(5, 0) sends studentId 5 and
     * ringId null, so 0 means "not set".
     */
    override fun getParams(): Map<String, Any?> = mapOf(
            "studentId" to if (userId == 0) null else userId,
            "ringId" to if (ringId == 0) null else ringId,
            "loginStudentId" to UserManager.getUserInfo()?.studentId
    )

    override fun getUrl() = ApiUrls.queryHerRingUrl()

    override fun parse(string: String): BaseData<Data> {
        return JsonParser.fromJson(string, RingMemberTypeToken().type)
    }

    /**
     * Both lists start empty, so a key missing from the reply leaves an empty list rather than
     * null.
     */
    class Data {
        @SerializedName("herCareList")
        val herCareList = ArrayList<CircleBean>()

        @SerializedName("herRingList")
        val herRingList = ArrayList<CircleBean>()
    }

    class RingMemberTypeToken : TypeToken<BaseData<Data>>()
}
