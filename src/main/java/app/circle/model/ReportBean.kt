package app.circle.model

import com.google.gson.annotations.SerializedName

/** A reason a post can be reported for. */
class ReportBean {
    @SerializedName("id")
    var id: Int = 0
    /**
     * id identifies the reason, and content is its display text.
     */
    @SerializedName("content")
    var content: String = ""
}
