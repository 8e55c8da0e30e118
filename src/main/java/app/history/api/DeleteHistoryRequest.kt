/*
 * Sends a request to delete search history for a keyword and the current user's id, then parses
 * the reply as BaseData with any payload type.
 */
package app.history.api

import app.history.api.url.SearchEndpoint
import app.api.BaseData
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import com.google.gson.reflect.TypeToken

class DeleteHistoryRequest(val keyWord: String?) : RequestBuilder<BaseData<*>>() {
    override fun getUrl(): String = SearchEndpoint.instance.deleteHistory()

    /**
     * userId is null when there is no current user or it has no id, and keyWord may be null too.
     */
    override fun getParams(): Map<String, Any?> = mapOf("userId" to UserManager.instance.currentUser()?.userId, "keyWord" to keyWord)

    override fun parse(json: String)=JsonParser.fromJson<BaseData<*>>(json, DeleteHistoryTypeToken().type)

    /**
     * Subclassing TypeToken keeps the generic BaseData type at runtime so Gson can parse it.
     */
    internal class DeleteHistoryTypeToken : TypeToken<BaseData<*>>()
}
