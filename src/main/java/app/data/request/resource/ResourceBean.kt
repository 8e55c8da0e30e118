/*
 * Gson model of a class resource. size and time are kept as strings and are not parsed.
 */
package app.data.request.resource

import com.google.gson.annotations.SerializedName

/** 班级资料 */
class ResourceBean {
    @SerializedName("name")
    var name = ""

    @SerializedName("url")
    var url = ""

    @SerializedName("size")
    var size = ""

    @SerializedName("time")
    var time = ""
}
