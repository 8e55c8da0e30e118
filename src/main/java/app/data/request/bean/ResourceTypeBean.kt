/*
 * Gson model of a class-resource category: its id and its name.
 */
package app.data.request.bean

import com.google.gson.annotations.SerializedName

/** 班级资料的分类 */
class ResourceTypeBean {
    @SerializedName("id")
    var id = 0

    @SerializedName("name")
    var name = ""
}
