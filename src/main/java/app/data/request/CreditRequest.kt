/*
 * Builds a request keyed only by the current user's id, sent to ApiUrls.queryPersonInfoUrl, whose
 * JSON reply is parsed into BaseData holding a CreditBean.
 */
package app.data.request

import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import app.api.BaseData
import app.task.model.api.ApiUrls
import app.data.request.bean.CreditBean
import com.google.gson.reflect.TypeToken

class CreditRequest : RequestBuilder<BaseData<CreditBean>>() {

    override fun parse(string: String): BaseData<CreditBean> {
        val type = object : TypeToken<BaseData<CreditBean>>(){}.type
        return JsonParser.fromJson(string, type)
    }

    override fun getParams(): Map<String, Any?> {
        // The id is null when no user info is loaded.
        return mapOf("studentId" to UserManager.userInfo?.id)
    }

    override fun getUrl(): String {
        return ApiUrls.queryPersonInfoUrl
    }
}
