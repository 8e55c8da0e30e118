/*
 * Queries the current student's score in one ring: the current user's id goes out as studentId
 * beside ringId, and the JSON reply is decoded into BaseData holding a CreditBean.
 */
package app.api.request

import app.data.request.bean.CreditBean
import app.feed.endpoint.ApiUrls
import app.net.RequestBuilder
import com.google.gson.reflect.TypeToken
import app.api.BaseData
import app.user.UserManager
import app.util.JsonParser

class CreditRequest (private val ringId:Int):RequestBuilder<BaseData<CreditBean>>(){

    override fun getParams(): Map<String, Any?> {
        var userInfo = UserManager.getCurrentUser()
        return mapOf("studentId" to userInfo?.id,"ringId" to ringId)
    }

    override fun getUrl(): String {
        return ApiUrls.getQueryRingPerScoreUrl()
    }

    override fun parse(string: String): BaseData<CreditBean> {
        return JsonParser.fromJson(string, CreditTypeToken().type)
    }

    /**
     * Subclassing TypeToken keeps the full generic type at runtime, which erasure would otherwise
     * lose.
     */
    internal class CreditTypeToken : TypeToken<BaseData<CreditBean>>()
}
