/*
 * Asks the delete endpoint to remove one post, identified by dongtaiId, for the current user, and
 * decodes the reply as BaseData with an unchecked payload type.
 */
package app.api.request

import app.feed.endpoint.ApiUrls
import app.net.RequestBuilder
import com.google.gson.reflect.TypeToken
import app.api.BaseData
import app.user.UserManager
import app.util.JsonParser

class DeletePostRequest (val dongtaiId:Int):RequestBuilder<BaseData<*>>(){
    override fun getParams(): Map<String, Any?> {
        var userInfo =UserManager.getCurrentUser()
        // userId becomes null when no user is signed in.
        return mapOf("dongtaiId" to dongtaiId,"userId" to userInfo?.id)
    }

    override fun getUrl(): String {
        return ApiUrls.getDelDongtaiUrl()
    }

    override fun parse(string: String): BaseData<*> {
        return JsonParser.fromJson(string, DongtaiTypeToken().type)
    }

    internal class DongtaiTypeToken : TypeToken<BaseData<*>>()
}
