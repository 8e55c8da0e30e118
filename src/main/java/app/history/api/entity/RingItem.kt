package app.history.api.entity

import com.google.gson.annotations.SerializedName

/** A circle found by search. */
class RingItem {
    @SerializedName("name")
    var name: String = ""
}
