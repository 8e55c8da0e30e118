/*
 * Holds the fields of a post search hit. Keys missing from the reply keep the empty or zero
 * defaults.
 */
package app.history.api.entity

import com.google.gson.annotations.SerializedName

/** A post found by search. */
class DongtaiItem {
    @SerializedName("id")
    var id = 0
    @SerializedName("title")
    var title: String = ""
    @SerializedName("content")
    var content: String = ""
    @SerializedName("stuName")
    var stuName: String = ""
}
