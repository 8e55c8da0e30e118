package app.history.api.url

import app.net.AppConfig

/** Search and the search history. */
object SearchEndpoint {
    /**
     * Returns the object itself, for callers that write SearchEndpoint.instance.
     */
    val instance get() = this

    /**
     * URLs are built on each call, so a changed AppConfig.baseUrl applies at once.
     */
    fun dongtai() = "${AppConfig.baseUrl}/solr/select"

    /** Deletes from the history. */
    fun deleteHistory() = "${AppConfig.baseUrl}/search/deleteHistory"

    object history {
        fun url() = "${AppConfig.baseUrl}/search/history"
    }
}
