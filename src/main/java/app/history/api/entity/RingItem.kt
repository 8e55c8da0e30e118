package app.history.api.entity

import com.google.gson.annotations.SerializedName

/** A circle found by search. */
class RingItem {
    /**
     * Fields keep 0 or "" when the JSON leaves them out.
     */
    @SerializedName("id")
    var id = 0
    /** 圈子类型 [app.circle.model.CircleBean.kinds] */
    @SerializedName("type")
    var type = 0
    @SerializedName("name")
    var name: String = ""
}
