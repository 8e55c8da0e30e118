/*
 * Gson model of a user's home page: name, avatar, bio and background image, plus the user's
 * check-in count and heat.
 */
package app.circle.model

import com.google.gson.annotations.SerializedName

/**
 * 用户主页信息
 */
class StudentInfoBean {
    @SerializedName("name")
    var name: String = ""

    @SerializedName("headUrl")
    var headUrl: String = ""

    @SerializedName("desc")
    var desc: String = ""

    @SerializedName("backgroundUrl")
    var backgroundUrl: String = ""

    /** 打卡数 */
    @SerializedName("clockNum")
    var clockNum = 0

    /** 热度 */
    @SerializedName("hotNum")
    var hotNum = 0
}
