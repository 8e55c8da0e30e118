package app.user.request

import app.school.android.core.common.json.JsonParser.parseJson
import app.net.RequestBuilder
import app.school.android.core.common.user.UserManager
import app.school.android.core.data.BaseData
import com.google.gson.reflect.TypeToken

class UpdateNickNameRequest(private val nickName: String) : RequestBuilder<BaseData<*>>() {
    override fun getParams(): MutableMap<String, Any?> =
        mutableMapOf(
            "from" to "1",
            "studentId" to UserManager.userInfo?.id,
            "nickName" to nickName
        )

    override fun parse(string: String): BaseData<*> = string.parseJson(object : TypeToken<BaseData<*>>() {}.type)

    override val url: String
        get() = "http://www.learning-portal.example/app/updateNikeName"
}
