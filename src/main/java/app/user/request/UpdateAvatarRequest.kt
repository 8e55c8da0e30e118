/*
 * Builds the upload of a new avatar file with a fixed from value of "1". The student id is read
 * from UserManager when the parameters are built and is null when no user is stored. The reply is
 * parsed as BaseData carrying a string.
 */
package app.user.request

import app.net.AppConfig
import app.util.JsonParser.parseJson
import app.net.RequestBuilder
import app.user.UserManager
import app.api.BaseData
import com.google.gson.reflect.TypeToken
import java.io.File

/** Uploads the user's new avatar; the reply's data is the avatar's URL. */
class UpdateAvatarRequest(private val avatar: File) : RequestBuilder<BaseData<String>>() {
    override fun getParams(): MutableMap<String, Any?> =
        mutableMapOf("from" to "1", "studentId" to UserManager.userInfo?.id, "avatar" to avatar)

    override fun parse(string: String): BaseData<String> = string.parseJson(object : TypeToken<BaseData<String>>() {}.type)

    override fun getUrl(): String = "${AppConfig.baseUrl}/app/updateStudentAvatar"
}
