/*
 * Builds the request for one book's info: getParams sends the current userId and the given bookId,
 * getUrl uses ApiUrls.learn.bookInfo(), and parse reads the reply as BaseData with an unspecified
 * payload type.
 */
package app.learn.request

import app.learn.api.ApiUrls
import app.api.BaseData
import app.net.RequestBuilder
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

class BookInfoRequest(
        private val bookId: String
) : RequestBuilder<BaseData<*>>() {

    override fun getParams(): Map<String, Any?> {
        val userInfo = UserManager.getUserInfo()
        val map = LinkedHashMap<String, Any?>()
        // Null when UserManager returns no user info; the key is still added.
        map["userId"] = userInfo?.userId
        map["bookId"] = bookId
        return map
    }

    override fun getUrl(): String {
        return ApiUrls.learn.bookInfo()
    }

    override fun parse(string: String): BaseData<*> {
        val type = object : TypeToken<BaseData<*>>() {}.type
        return JsonParser.fromJson<BaseData<*>>(string, type)
    }
}
