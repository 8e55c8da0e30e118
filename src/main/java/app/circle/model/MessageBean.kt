/*
 * Gson model of one circle message. category says what happened, contentKind says how to read
 * content, and postsKind with postsMedia, postsText and videoCover describe the post the message
 * is about. The constant sets below give the values of each field.
 */
package app.circle.model

import com.google.gson.annotations.SerializedName

/**
 * 圈子消息：别人对我的动态的评论、回复、老师点评、点赞、收藏
 */
class MessageBean {
    @SerializedName("id")
    var id = 0

    /** [SELF_SEND] 是自己发的 */
    @SerializedName("sendType")
    var sendType = 0

    /**
     * category takes a CATEGORY_ value, from 1 (comment) to 5 (collect).
     */
    @SerializedName("category")
    var category = 0

    @SerializedName("avatar")
    var avatar: String = ""

    @SerializedName("name")
    var name: String = ""

    @SerializedName("time")
    var time: String = ""

    /** 文字，或图片（逗号分隔）、音频、视频的地址，见 [contentKind] */
    @SerializedName("content")
    var content: String = ""

    /**
     * contentKind takes a KIND_ value. With KIND_PICTURE, content holds comma-separated picture
     * addresses, so split it before loading.
     */
    @SerializedName("contentKind")
    var contentKind = 0

    /** 音频秒数 */
    @SerializedName("duration")
    var duration = 0

    /** 动态的种类 [postsKind] 及其图片（逗号分隔）、音频或视频 */
    @SerializedName("postsKind")
    var postsKind = 0

    /**
     * postsMedia is read according to postsKind: comma-separated pictures for POST_PICTURE,
     * otherwise one audio or video address.
     */
    @SerializedName("postsMedia")
    var postsMedia: String = ""

    @SerializedName("postsText")
    var postsText: String = ""

    /**
     * Used as the post's thumbnail when postsKind is POST_VIDEO.
     */
    @SerializedName("videoCover")
    var videoCover: String = ""

    /** 消息所说的动态 */
    @SerializedName("dongtaiId")
    var dongtaiId = 0

    /**
     * KIND_ and POST_ use the same numbers 1 to 3 but belong to different fields (contentKind and
     * postsKind).
     */
    companion object {
        const val SELF_SEND = 1

        const val CATEGORY_COMMENT = 1
        const val CATEGORY_REPLY = 2
        const val CATEGORY_TEACHER = 3
        const val CATEGORY_LIKE = 4
        const val CATEGORY_COLLECT = 5

        const val KIND_PICTURE = 1
        const val KIND_AUDIO = 2
        const val KIND_VIDEO = 3

        const val POST_PICTURE = 1
        const val POST_AUDIO = 2
        const val POST_VIDEO = 3
    }
}
