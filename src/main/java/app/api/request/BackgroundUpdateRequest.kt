/*
 * Sends the current user's id and an image File to the background-update URL, and parses the JSON
 * reply as an untyped BaseData.
 */
package app.api.request

import app.api.BaseData
import app.feed.endpoint.ApiUrls
import app.net.RequestBuilder
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken
import java.io.File

class BackgroundUpdateRequest(private val imageFile: File) : RequestBuilder<BaseData<*>>() {

    override fun getUrl(): String {
        return ApiUrls.updateBackgroundUrl
    }

    override fun getParams(): Map<String, Any?> {
        val userInfo = UserManager.userInfo
        val params = HashMap<String, Any?>()
        // With no logged-in user, studentId is put as null, and the key is still present.
        params["studentId"] = userInfo?.id
        // the image file itself is sent under this key
        params["backgroundUrl"] = imageFile
        return params
    }

    override fun parse(string: String): BaseData<*> {
        return JsonParser
            .fromJson(string, object : TypeToken<BaseData<*>>() {}.type)
    }
}
