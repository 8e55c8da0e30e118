/*
 * Describes the history list request to RequestBuilder: one parameter with the current user's id,
 * the history endpoint, and parsing of the reply into BaseData holding a HistoryBean list.
 */
package app.history.api

import com.google.gson.reflect.TypeToken
import app.api.BaseData
import common.lib.app.core.data.history.bean.HistoryBean
import app.history.api.url.SearchEndpoint
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager

class HistoryListRequest : RequestBuilder<BaseData<List<HistoryBean>>>() {

    override fun getParams(): Map<String, Any?> {
        // The id is null when UserManager has no user info.
        return mapOf("userId" to UserManager.getUserInfo()?.userId)
    }

    override fun getUrl(): String {
        return SearchEndpoint.history.url()
    }

    override fun parse(json: String): BaseData<List<HistoryBean>> {
        val type = object : TypeToken<BaseData<List<HistoryBean>>>() {}.type
        return JsonParser.fromJson(json, type)
    }
}
