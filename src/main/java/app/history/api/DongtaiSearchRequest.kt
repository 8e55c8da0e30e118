/*
 * Builds a paged search request for keyWord and the current user, sending start, row and an
 * optional subject to the dongtai search URL. The reply is parsed into BaseData wrapping Data,
 * which holds the dongtais and rings lists.
 */
package app.history.api

import app.history.api.entity.DongtaiItem
import app.history.api.entity.RingItem
import app.history.api.url.SearchEndpoint
import app.api.BaseData
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

class DongtaiSearchRequest(
        val keyWord: String,
        val start: Int,
        val type: String?,
        val row: Int
) : RequestBuilder<BaseData<DongtaiSearchRequest.Data>>() {
    override fun getUrl(): String = SearchEndpoint.instance.dongtai()

    /**
     * from is always sent as 0, and subject takes type even when it is null.
     */
    override fun getParams(): Map<String, Any?> = mapOf("q" to keyWord, "start" to start, "row" to row, "userId" to UserManager.instance.currentUser()?.userId, "from" to 0, "subject" to type)

    override fun parse(json: String) = JsonParser.fromJson<BaseData<Data>>(json, DongtaiSearchTypeToken().type)

    /**
     * Gson creates this through its no-argument constructor, so a key missing from the reply
     * leaves its list empty rather than null.
     */
    class Data {
        @SerializedName("dongtais")
        val dongtais = ArrayList<DongtaiItem>()

        @SerializedName("rings")
        val rings = ArrayList<RingItem>()
    }

    /**
     * Keeps the full BaseData<Data> generic type for parse at runtime.
     */
    internal class DongtaiSearchTypeToken : TypeToken<BaseData<Data>>()

    companion object {
        val type_dongtai = "dongtai"
        val type_ring = "ring"
    }
}
