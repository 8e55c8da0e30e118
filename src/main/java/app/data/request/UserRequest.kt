/*
 * Requests the scoring rules for the current user. getParams sends only the user's id under
 * userId, and parse reads the reply as BaseData holding a String.
 */
package app.data.request

import app.api.BaseData
import app.net.RequestBuilder
import app.task.model.api.ApiUrls
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

/**
 * 描述：用户获取积分规则的数据请求信息
 */
class UserRequest : RequestBuilder<BaseData<String>>() {
    override fun getUrl(): String {
        return ApiUrls.queryScoreRuleUrl
    }

    override fun getParams(): Map<String, Any?> {
        //根据用户信息获取当前用户ID
        return mutableMapOf<String, Any?>(
            "userId" to UserManager.getUserInfo()?.id
        )
    }

    override fun parse(string: String): BaseData<String> {
        // The anonymous TypeToken subclass keeps BaseData<String> intact despite type erasure, so
        // the parser knows the payload is a String.
        val type=object :TypeToken<BaseData<String>>(){}.type
        return JsonParser.fromJson(string, type)
    }


}
