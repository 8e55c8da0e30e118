/*
 * Builds the publish request that sends text content, pictures and an optional video to one circle
 * as the current user, and decodes the reply into an untyped BaseData.
 */
package app.api.request

import app.api.BaseData
import app.feed.endpoint.ApiUrls
import app.net.RequestBuilder
import app.util.JsonParser
import app.user.UserManager
import com.google.gson.reflect.TypeToken
import java.io.File

/**
 * video holds a file path string, which getParams turns into a File only when it is non-empty,
 * while pictures are already File objects and are passed on as given.
 */
class PublishRequest(
    private val ringId: Int,
    private val content: String,
    private val pictures: List<File>,
    private val video: String
) : RequestBuilder<BaseData<*>>() {

    // An empty picture list or video path is sent as null
    override fun getParams(): Map<String, Any?> = mapOf(
        "userId" to UserManager.currentUser()?.id,
        "ringId" to ringId,
        "content" to content,
        "picture" to if (pictures.isEmpty()) null else pictures,
        "video" to if (video.isEmpty()) null else File(video)
    )

    override fun getUrl() = ApiUrls.makeDongtaiUrl

    override fun parse(json: String): BaseData<*> {
        return JsonParser.fromJson(json, PublishTypeToken().type)
    }

    class PublishTypeToken : TypeToken<BaseData<*>>()
}
