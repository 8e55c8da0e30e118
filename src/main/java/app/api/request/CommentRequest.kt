/*
 * Posts a comment on a feed post, or a reply to another comment when parentId is given (0 by
 * default). getParams supplies the fields, getUrl gives the comment endpoint, and parse reads the
 * reply into a BaseData of any payload type.
 */
package app.api.request

import app.api.BaseData
import app.feed.endpoint.ApiUrls
import app.net.RequestBuilder
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

class CommentRequest(
        private val ringId: Int,
        private val postsId: Int,//日记对应的动态ID
        private val content: String,//评论内容
        private val toUserId: Int,//评论给哪个用户
        private val parentId: Int = 0//回复某条评论
    ) : RequestBuilder<BaseData<*>>() {

    /**
     * userId is read from UserManager each time the params are built, so it is null when no user
     * info is loaded. postsId is sent under the key dongtaiId.
     */
    override fun getParams(): Map<String, Any?> = mapOf(
        "userId" to UserManager.userInfo?.id,
        "dongtaiId" to postsId,
        "content" to content,
        "parentId" to parentId,
        "toUserId" to toUserId,
        "ringId" to ringId
    )

    override fun getUrl(): String =ApiUrls.doCommentUrl

    override fun parse(string: String): BaseData<*> {
        return JsonParser.fromJson<BaseData<*>>(string, object : TypeToken<BaseData<*>>() {}.type)
    }
}
