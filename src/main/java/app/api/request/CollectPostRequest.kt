/*
 * Supplies the collect endpoint URL, a parameter map and a reply parser for collecting one post by
 * its id, decoding the JSON reply into BaseData with an unchecked payload type.
 */
package app.api.request

import app.feed.endpoint.ApiUrls
import app.net.RequestBuilder
import com.google.gson.reflect.TypeToken
import app.api.BaseData
import app.user.UserManager
import app.util.JsonParser

class CollectPostRequest (private val postsId :Int):RequestBuilder<BaseData<*>>(){

    override fun getParams(): Map<String, Any?> {
        var userInfo =UserManager.getCurrentUser()
        // The safe call means userId is null, not an exception, when no user is signed in.
        return mapOf("userId" to userInfo?.id,"dongtaiId" to postsId)
    }

    override fun getUrl(): String {
        return ApiUrls.getDoCollectUrl()
    }

    override fun parse(string: String): BaseData<*> {
        return JsonParser.fromJson(string, DongtaiActionTypeToken().type)
    }

    internal class DongtaiActionTypeToken : TypeToken<BaseData<*>>()
}
