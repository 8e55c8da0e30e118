/*
 * Builds a request that saves a comment on a course video for the current user and parses the
 * reply as a BaseData of unspecified payload.
 */
package app.api.lesson

import app.net.AppConfig
import app.api.BaseData
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import com.google.gson.reflect.TypeToken

/**
 * toUserId and parentId default to 0. A call given only the video id and content therefore sends 0
 * for tostuId and parentId.
 */
class SaveVideoCommentRequest(private val coursesVideoId: Int, private val content: String, private val toUserId: Int = 0, private val parentId: Int = 0) : RequestBuilder<BaseData<*>>() {
    override fun getUrl(): String = "${AppConfig.baseUrl}/teacherRing/saveCoursesVideoComment"

    /**
     * stuId is read from UserManager when the parameters are built and is null without user info.
     * pageSize and pageNum are always sent as 1.
     */
    override fun getParams(): Map<String, Any?> = mutableMapOf("coursesVideoId" to coursesVideoId,
            "stuId" to UserManager.getUserInfo()?.id,
            "tostuId" to toUserId,
            "parentId" to parentId,
            "content" to content,
            "pageSize" to 1,
            "pageNum" to 1)

    override fun parse(string: String): BaseData<*> {
        return JsonParser.fromJson(string, SaveVideoCommentResultType().type)
    }

    internal class SaveVideoCommentResultType : TypeToken<BaseData<*>>()
}
