/*
 * Searches users by name so they can be invited to answer a question, sending the name, the
 * caller's id and the question id, and parsing the reply into a BaseData that holds a list of
 * InviteUserBean.
 */
package app.dongtai.request

import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import app.api.BaseData
import app.dongtai.request.model.InviteUserBean
import app.network.url.ApiUrls
import com.google.gson.reflect.TypeToken

class SearchUserRequest(private val name: String, private val questionId: Int) : RequestBuilder<BaseData<List<InviteUserBean>>>() {

    override fun url(): String {
        return ApiUrls.personByNameUrl
    }

    override fun params(): Map<String, Any?> {
        // questionId goes out as dongtaiId, and the caller's id is null when no user info is
        // loaded.
        return mapOf(
            "name" to name,
            "userId" to UserManager.userInfo?.id,
            "dongtaiId" to questionId
        )
    }


    override fun parse(string: String): BaseData<List<InviteUserBean>> {
        return JsonParser.fromJson<BaseData<List<InviteUserBean>>>(
            string,
            object : TypeToken<BaseData<List<InviteUserBean>>>() {}.type
        )
    }

}
