package app.data.request.bean

import com.google.gson.annotations.SerializedName

/** A comment on a class answer, or a reply to one (toUserId set). */
class CommentBean {
    @SerializedName("id")
    var id = 0

    @SerializedName("userId")
    var userId = 0

    @SerializedName("name")
    var name = ""

    /** 评论人身份 (1 老师, 2 学生) */
    @SerializedName("identity")
    var identity = 0

    @SerializedName("toUserId")
    var toUserId = 0

    @SerializedName("toName")
    var toName = ""

    @SerializedName("toIdentity")
    var toIdentity = 0

    @SerializedName("content")
    var content = ""

    /**
     * These are plain Int functions, and callers send their results as the is_comment value.
     */
    companion object {
        /** is_comment: a comment on the answer itself */
        fun yes() = 1

        /** is_comment: a reply to a comment */
        fun no() = 0
    }
}
