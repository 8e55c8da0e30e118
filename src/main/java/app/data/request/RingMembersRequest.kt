/*
 * Fetches the members of one ring: the ring id and the current user's id go to the class-member
 * URL, and the JSON reply is parsed into BaseData holding a list of CircleMember, imported here as
 * RingMemberBean.
 */
package app.data.request

import app.api.BaseData
import app.task.model.api.ApiUrls
import app.circle.model.CircleMember as RingMemberBean
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import com.google.gson.reflect.TypeToken

class RingMembersRequest(val ringId: Int) : RequestBuilder<BaseData<List<RingMemberBean>>>() {

    override fun getParams(): Map<String, Any?> = mapOf(
        "userId" to UserManager.getUserInfo()?.id(),
        "ringId" to ringId
    )

    override fun getUrl(): String = ApiUrls.getClassMemberUrl()

    override fun parse(string: String): BaseData<List<RingMemberBean>> {
        val type = object : TypeToken<BaseData<List<RingMemberBean>>>() {}.type
        return JsonParser.fromJson(string, type)
    }

}
