/*
 * Fetches the book lists for the current user: getParams sends only userId, getUrl uses
 * ApiUrls.learn.bookList(), and parse maps the reply's data into the nested Data holder with its
 * two lists of BookItem.
 */
package app.learn.request

import app.learn.api.ApiUrls
import app.lesson.model.BookItem
import app.api.BaseData
import app.net.RequestBuilder
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

class BookListRequest : RequestBuilder<BaseData<BookListRequest.Data>>() {

    override fun getParams(): Map<String, Any?> {
        val userInfo = UserManager.getUserInfo()
        val map = LinkedHashMap<String, Any?>()
        map["userId"] = userInfo?.userId
        return map
    }

    override fun getUrl(): String {
        return ApiUrls.learn.bookList()
    }

    override fun parse(string: String): BaseData<Data> {
        // The anonymous TypeToken subclass keeps the generic argument Data, so the parser gets the
        // full nested type and not just BaseData.
        val type = object : TypeToken<BaseData<Data>>() {}.type
        return JsonParser.fromJson<BaseData<Data>>(string, type)
    }

    /**
     * Each list starts empty and non-null.
     */
    class Data {
        /**
         * 我的在学课程
         */
        @SerializedName("myBookList")
        var myBookList = ArrayList<BookItem>()

        /**
         * 全部课程
         */
        @SerializedName("allBookList")
        var allBookList = ArrayList<BookItem>()
    }
}
