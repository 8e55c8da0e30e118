/*
 * Posts a single message id to the message-status URL and parses the reply as an untyped BaseData;
 * no user id is sent.
 */
package app.api.request

import app.api.BaseData
import app.feed.endpoint.ApiUrls
import app.net.RequestBuilder
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

// 消息更新
class MessageReadRequest(private val messageId: Int) : RequestBuilder<BaseData<*>>() {
    override fun getUrl(): String {
        return ApiUrls.updateMessageStatusUrl
    }

    override fun getParams(): Map<String, Any?> {
        val params = HashMap<String, Any?>()
        params["messageId"] = this.messageId
        return params
    }

    override fun parse(string: String): BaseData<*> {
        // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson can build
        // BaseData<*>.
        return JsonParser.fromJson(string, object : TypeToken<BaseData<*>>() {}.type)
    }
}
