package app.core.base.common.api.lesson

import app.api.BaseData
import app.net.AppConfig
import app.net.RequestBuilder
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

/** One page of a course video's comments, with its counts and whether the user likes it. */
class CommentListRequest(private val coursesVideoId: Int, private val page: Int) :
    RequestBuilder<BaseData<CommentListRequest.CommentList>>() {

    override fun getUrl(): String = "${AppConfig.baseUrl}/teacherRing/queryCoursesVideoComment"

    /**
     * pageSize is fixed at 20. stuId is null when no user info is present, and the key is still
     * sent.
     */
    override fun getParams(): Map<String, Any?> = mapOf(
        "coursesVideoId" to coursesVideoId,
        "stuId" to UserManager.getUserInfo()?.id,
        "currentPage" to page,
        "pageSize" to 20
    )

    override fun parse(json: String): BaseData<CommentList> =
        JsonParser.fromJson(json, object : TypeToken<BaseData<CommentList>>() {}.type)

    class CommentList {
        var comments: List<Comment> = ArrayList()
        var commentCount = 0
        var likeCount = 0
        var watchCount = 0
        /** 1 = the user likes the video. */
        var likeStatus = 0
    }

    /** A comment with its replies; a reply names whom it answers (toNickName). */
    class Comment {
        var id = 0
        var stuId = 0
        var nickName = ""
        var avatar = ""
        var content = ""
        var time = ""
        var toNickName = ""
        /**
         * Replies are Comment objects too, but the adapter flattens them only one level, so a
         * reply's own replies are never listed.
         */
        var replies: List<Comment> = ArrayList()
    }
}
