/*
 * Requests the report list for the current user and parses the JSON reply into a BaseData holding
 * a list of ReportBean.
 */
package app.api.request

import app.api.BaseData
import app.circle.model.ReportBean
import app.feed.endpoint.ApiUrls
import app.net.RequestBuilder
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

class ReportListRequest : RequestBuilder<BaseData<List<ReportBean>>>() {
    override fun getUrl(): String {
        return ApiUrls.reportListUrl
    }

    override fun getParams(): Map<String, Any?> {
        val params: MutableMap<String, Any?> = HashMap()
        // This is null when no user is logged in; the userId key is still sent with a null value.
        val userId = UserManager.userInfo?.id
        params["userId"] = userId
        return params
    }

    override fun parse(string: String): BaseData<List<ReportBean>> {
        return JsonParser.fromJson<BaseData<List<ReportBean>>>(
            string,
            object : TypeToken<BaseData<List<ReportBean>>>() {}.type
        )
    }
}
