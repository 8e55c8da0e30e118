/*
 * Holds one message as Gson reads it. Each @SerializedName fixes the JSON key, so renaming a
 * property keeps the mapping.
 */
package app.moment.model

import com.google.gson.annotations.SerializedName

/** A Q&A message: someone replied, commented, liked, followed, invited or answered. */
class MessageBean {
    @SerializedName("msgState")
    var msgState: Int = 0
    @SerializedName("messageType")
    var messageType: Int = 0
    @SerializedName("contentType")
    var contentType: Int = 0
    @SerializedName("avatar")
    var avatar: String = ""
    @SerializedName("userName")
    var userName: String = ""
    @SerializedName("content")
    var content: String = ""
    /** Comma-separated picture urls. */
    @SerializedName("imageUrls")
    var imageUrls: String = ""
    @SerializedName("commentContent")
    var commentContent: String = ""
    @SerializedName("time")
    var time: String = ""

    /**
     * Named codes for the int fields. hiddenMsg, replyComment and pictureContent all equal 1, so a
     * bare 1 does not tell which one is meant.
     */
    object types {
        const val hiddenMsg = 1
        const val replyComment = 1
        const val commentAnswer = 2
        const val likeAnswer = 3
        const val followQuestion = 4
        const val inviteAnswer = 5
        const val answerQuestion = 6
        const val pictureContent = 1
    }
}
