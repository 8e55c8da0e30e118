package app.circle.model

import com.google.gson.annotations.SerializedName

/** A member of a (class) circle. */
class CircleMember {
    @SerializedName("stuId")
    var stuId = 0

    @SerializedName("headUrl")
    var headUrl = ""

    @SerializedName("nickname")
    var nickname = ""

    @SerializedName("username")
    var username = ""

    @SerializedName("motto")
    var motto = ""

    /**
     * Compare role with ADMIN and muteState with MUTED. No other values are named here.
     */
    @SerializedName("role")
    var role = 0

    @SerializedName("muteState")
    var muteState = 0

    companion object {
        /** [role] of the circle's admin (the class teacher) */
        const val ADMIN = 1

        /** [muteState] of a member who may not speak */
        const val MUTED = 1
    }
}
