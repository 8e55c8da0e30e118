/*
 * Gson model of a user offered for an answer invitation.
 */
package app.dongtai.request.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.talraro.huixue.japan.common.json.IntToBooleanTypeAdapter

/** A user who can be invited to answer a question. */
class InviteUserBean {
    @SerializedName("id")
    var userId: Int = 0
    @SerializedName("nickname")
    var nickname: String = ""
    @SerializedName("avatar")
    var avatar: String = ""
    /**
     * Gson reads and writes this flag through IntToBooleanTypeAdapter, not its default boolean
     * handling.
     */
    @JsonAdapter(IntToBooleanTypeAdapter::class)
    @SerializedName("isInvite")
    var invited = false
}
