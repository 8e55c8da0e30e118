/*
 * Requests one page of the posts a given user has published, 20 per page, and parses the reply
 * into a BaseData list of CirclePost.
 */
package app.api.request

import app.api.BaseData
import app.circle.model.CirclePost
import app.feed.endpoint.ApiUrls
import app.net.RequestBuilder
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

/**
 * 动态列表：用户发布的动态，按页加载，每页20条
 */
class UserPostsRequest(private val userId: Int, private val currentPage: Int) : RequestBuilder<BaseData<List<CirclePost>>>() {

    /**
     * Only currentPage moves between calls. The page size stays 20, and loginStudentId is the
     * signed-in user or null.
     */
    override fun getParams(): Map<String, Any?> = mapOf(
        "userId" to userId,
        "loginStudentId" to UserManager.currentUser()?.id,
        "currentPage" to currentPage,
        "pageSize" to 20
    )

    override fun getUrl(): String = ApiUrls.queryDongtai

    override fun parse(json: String): BaseData<List<CirclePost>> =
        JsonParser.fromJson(json, object : TypeToken<BaseData<List<CirclePost>>>() {}.type)
}
