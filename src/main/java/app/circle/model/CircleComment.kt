/*
 * Gson model of a comment on a post and its replies, which are nested CircleComment objects.
 * Serializable, so a comment can be serialized together with its replies.
 */
package app.circle.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 动态的评论；回复放在 [replyList] 里，回复的 [commentId] 是它所属评论的 id
 */
class CircleComment : Serializable {
    @SerializedName("id")
    var id = 0

    @SerializedName("stuId")
    var userId = 0

    /**
     * In a reply, replyUserId and replyNickName name the user it answers. They are read from
     * toStuId and toStuName.
     */
    @SerializedName("toStuId")
    var replyUserId = 0

    @SerializedName("parentId")
    var commentId = 0

    @SerializedName("stuName")
    var nickName: String = ""

    @SerializedName("toStuName")
    var replyNickName: String = ""

    @SerializedName("content")
    var content: String = ""

    @SerializedName("stuIcon")
    var avatar: String = ""

    @SerializedName("createTime")
    var time: String = ""

    /**
     * Defaults to an empty list when the reply has no list key.
     */
    @SerializedName("list")
    var replyList = arrayListOf<CircleComment>()
}
