/*
 * Asks for the tests of one unit in a book: getParams sends userId, bookId and unitId, getUrl uses
 * ApiUrls.learn.unitList(), and parse reads the reply's data as a list of TestBean.
 */
package app.learn.request

import app.learn.api.ApiUrls
import app.lesson.model.TestBean
import app.api.BaseData
import app.net.RequestBuilder
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

class UnitListRequest(
        private val bookId: String,
        private val unitId: String
) : RequestBuilder<BaseData<List<TestBean>>>() {

    override fun getParams(): Map<String, Any?> {
        val userInfo = UserManager.getUserInfo()
        val map = LinkedHashMap<String, Any?>()
        // Null when no user info is stored; bookId and unitId are passed exactly as given.
        map["userId"] = userInfo?.userId
        map["bookId"] = bookId
        map["unitId"] = unitId
        return map
    }

    override fun getUrl(): String {
        return ApiUrls.learn.unitList()
    }

    override fun parse(string: String): BaseData<List<TestBean>> {
        val type = object : TypeToken<BaseData<List<TestBean>>>() {}.type
        return JsonParser.fromJson<BaseData<List<TestBean>>>(string, type)
    }
}
