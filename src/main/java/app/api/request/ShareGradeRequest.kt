/*
 * Asks the share-grade endpoint to share the current student's grade in one ring. It sends ringId
 * and the student id read from UserManager, and parses the reply into a BaseData of any payload
 * type.
 */
package app.api.request

import app.api.BaseData
import app.feed.endpoint.ApiUrls
import app.net.RequestBuilder
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

class ShareGradeRequest(
    private val ringId: Int
    ) : RequestBuilder<BaseData<*>>(){
    override fun getParams(): Map<String, Any?> = mapOf(
        "ringId" to ringId,
        "studentId" to UserManager.userInfo?.id
    )

    override fun getUrl(): String = ApiUrls.shareGradeUrl

    override fun parse(string: String): BaseData<*> {
        return JsonParser.fromJson<BaseData<*>>(string, object : TypeToken<BaseData<*>>() {}.type)
    }
}
