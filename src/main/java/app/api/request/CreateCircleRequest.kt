/*
 * Creates a circle from a name and a description on behalf of the current user. The reply is
 * parsed into a BaseData holding the new CircleBean.
 */
package app.api.request

import app.api.BaseData
import app.circle.model.CircleBean
import app.feed.endpoint.ApiUrls
import app.net.RequestBuilder
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

/**
 * 创建圈子，创建者即圈主
 */
class CreateCircleRequest(private val name: String, private val desc: String) : RequestBuilder<BaseData<CircleBean>>() {

    /**
     * The creator is taken from UserManager at request time. With no signed-in user, userId goes
     * out as null.
     */
    override fun getParams(): Map<String, Any?> = mapOf(
        "userId" to UserManager.currentUser()?.id,
        "name" to name,
        "desc" to desc
    )

    override fun getUrl(): String = ApiUrls.createRing

    override fun parse(json: String): BaseData<CircleBean> =
        JsonParser.fromJson(json, object : TypeToken<BaseData<CircleBean>>() {}.type)
}
