/*
 * Holds one comment on a moment, filled by Gson from JSON keys of the same names.
 */
package app.moment.model

import com.google.gson.annotations.SerializedName

class MomentComment{
    @SerializedName("id")
    var id: Int = 0
    @SerializedName("dongtaiId")
    var dongtaiId: Int = 0
    @SerializedName("stuId")
    var stuId: Int = 0
    @SerializedName("toStuId")
    var toStuId: Int = 0
    @SerializedName("parentId")
    var parentId: Int = 0
    @SerializedName("content")
    var content: String = ""
    @SerializedName("stuName")
    var stuName: String = ""
    @SerializedName("stuIcon")
    var stuIcon: String = ""
    @SerializedName("toStuName")
    var toStuName: String = ""
    @SerializedName("createTime")
    var createTime: String = ""
    /**
     * This field has the same type as its class, so replies can nest to any depth. When the key is
     * absent, the list stays empty.
     */
    @SerializedName("list")
    var list: ArrayList<MomentComment> = ArrayList()
}
