package app.learn.request

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import app.api.BaseData
import app.lesson.model.UnitSentence
import app.learn.api.ApiUrls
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
     * A nested (not inner) class, so Gson builds it with its constructor and a reply without
     * "result" still gives an empty list.
     */
    class Data {
        @SerializedName("result")
        var units: java.util.ArrayList<UnitSentence> = ArrayList()
    }

    override fun parse(json: String): BaseData<Data> {
        // The anonymous subclass keeps BaseData<Data> so Gson knows the payload type.
        val type = object : TypeToken<BaseData<Data>>() {}.type
        return JsonParser.fromJson(json, type)
    }
}
