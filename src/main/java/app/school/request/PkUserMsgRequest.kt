/*
 * Builds the getPkUserMsg call for one paper id and the current student, and has Gson parse the
 * reply into a BaseData holding an OpponentBean.
 */
package app.school.request

import app.net.AppConfig
import app.net.RequestBuilder
import app.api.BaseData
import app.school.request.bean.OpponentBean
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

class PkUserMsgRequest(
    private val paperId: Int
) : RequestBuilder<BaseData<OpponentBean>>() {

    override fun getUrl(): String {
        return "${AppConfig.baseUrl}/app/getPkUserMsg"
    }

    override fun getParams(): Map<String, Any?> {
        return mapOf(
            "from" to 1,
            "studentId" to UserManager.getUserInfo()?.getId(),
            "paperId" to paperId
        )
    }

    override fun parse(string: String): BaseData<OpponentBean> {
        // The TypeToken subclass keeps the OpponentBean type argument, which Gson needs to build
        // the nested data object.
        val type = PkUserResponseType().type
        return JsonParser.fromJson(string, type)
    }

    class PkUserResponseType : TypeToken<BaseData<OpponentBean>>()

}
