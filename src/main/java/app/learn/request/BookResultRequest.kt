package app.learn.request

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import app.api.BaseData
import app.lesson.model.UnitSentence
import com.learning.english.app.api.learn.url.ApiUrls
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager

class BookResultRequest(
        private val bookId: String
) : RequestBuilder<BaseData<BookResultRequest.Data>>() {
    override fun getParams(): Map<String, Any?> {
        return mapOf(
                "userId" to UserManager.getUserInfo()?.userId,
                "bookId" to bookId
        )
    }

    override fun getUrl(): String {
        return ApiUrls.learn.bookResultUrl()
    }

    /**
     * Data is an inner class, so each instance is tied to an outer BookResultRequest; Gson must
     * build it without that outer reference.
     */
    inner class Data {
        @SerializedName("result")
        var result: java.util.ArrayList<UnitSentence> = ArrayList()
    }

    override fun parse(json: String): BaseData<Data> {
        // The anonymous subclass keeps BaseData<Data> so Gson knows the payload type; with no
        // "result" key, Gson skips the initializer and the list can be null.
        val type = object : TypeToken<BaseData<Data>>() {}.type
        return JsonParser.fromJson(json, type)
    }
}
