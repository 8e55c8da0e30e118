/*
 * Fetches the users suggested for inviting to answer a question, each with its invited flag.
 */
package app.dongtai.request

import app.api.BaseData
import app.dongtai.request.model.InviteUserBean
import app.net.RequestBuilder
import app.network.url.ApiUrls
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

/** The people recommended to answer a question. */
class HotTeacherListRequest(private val questionId: Int) : RequestBuilder<BaseData<List<InviteUserBean>>>() {
    override fun getUrl() = ApiUrls.hotTeacherList

    /**
     * The question id goes under the key dongtaiId. userId is null when no user info is held.
     */
    override fun getParams(): Map<String, Any?> = mapOf(
        "userId" to UserManager.userInfo?.id,
        "dongtaiId" to questionId
    )

    override fun parse(json: String): BaseData<List<InviteUserBean>> =
        JsonParser.fromJson(json, object : TypeToken<BaseData<List<InviteUserBean>>>() {}.type)
}
