package common.lib.app.core.data.history.bean

import com.google.gson.annotations.SerializedName

/** One keyword of the search history. */
class HistoryBean {
    /**
     * Matches the JSON field "keyword"; a missing field leaves the empty default.
     */
    @SerializedName("keyword")
    var keyword: String = ""
}
