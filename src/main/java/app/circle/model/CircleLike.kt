/*
 * Gson model of a user who liked a post. nickname and avatar are nullable, so a null from the
 * server is kept and readers must check for it.
 */
package app.circle.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 点赞的用户
 */
class CircleLike : Serializable {
    @SerializedName("userId")
    var userId = 0

    @SerializedName("nickname")
    var nickname: String? = ""

    @SerializedName("avatar")
    var avatar: String? = ""
}
