/*
 * Reports a diary post. The post id, the reported user's id and the report text are sent to the
 * complaint endpoint with the current user's id, and the reply is parsed into a BaseData of any
 * payload type.
 */
package app.api.request

import app.api.BaseData
import app.feed.endpoint.ApiUrls
import app.net.RequestBuilder
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

/**
 *日记被举报
 */
class ReportRequest(
    private val postsId: Int,//日记对应的动态ID
    private val reportId: Int,//被举报人ID
    private val reportContent: String,//举报内容
) : RequestBuilder<BaseData<*>>() {

    override fun getParams(): Map<String, Any?> ={
        mapOf(
            "userId" to UserManager.userInfo?.id,
            "dongtaiId" to postsId,
            "reportId" to reportId,
            "reportContent" to reportContent
        )
    }()

    override fun getUrl(): String = ApiUrls.doComplaintUrl

    /**
     * The anonymous TypeToken subclass passes the full generic type BaseData<*> to JsonParser.
     */
    override fun parse(string: String): BaseData<*> {
        return JsonParser.fromJson<BaseData<*>>(string, object : TypeToken<BaseData<*>>() {}.type)
    }
}
