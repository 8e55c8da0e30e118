package app.user.request

import app.school.android.core.common.json.JsonParser.parseJson
import app.net.RequestBuilder
import app.school.android.core.common.user.UserManager
import app.school.android.core.data.BaseData
import com.google.gson.reflect.TypeToken

class RealNameRequest : RequestBuilder<BaseData<String>>() {
    override fun getParams(): Map<String, Any?> = mutableMapOf("studentId" to UserManager.userInfo?.id)

    override fun parse(string: String): BaseData<String> = string.parseJson(object : TypeToken<BaseData<String>>() {}.type)

    override val url: String
        get() = "https://app.learning-portal.example/ring/getRealName"
}
