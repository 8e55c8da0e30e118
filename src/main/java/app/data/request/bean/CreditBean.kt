/*
 * Gson model of one ranking row. rank is read from the server and not taken from the row's
 * position in the list.
 */
package app.data.request.bean

import com.google.gson.annotations.SerializedName

/**
 * 学分排行的一行
 */
class CreditBean {
    @SerializedName("userId")
    var userId = 0

    @SerializedName("rank")
    var rank = 0

    @SerializedName("head")
    var head: String = ""

    @SerializedName("name")
    var name: String = ""

    /** 坚持打卡天数 */
    @SerializedName("signDays")
    var signDays = 0

    /** 学分 */
    @SerializedName("credit")
    var credit = 0
}
