/*
 * Builds the request that posts a new dongtai, made of text with optional pictures, an optional
 * video and an optional parent, to the makeDongtai endpoint. getUrl and getParams describe the
 * call, and parse turns the JSON reply into a BaseData wrapping the Moment model.
 */
package app.dongtai.request

import app.net.AppConfig
import app.api.BaseData
import app.moment.model.Moment as AnswerBean
import app.net.RequestBuilder
import app.ring.RingManager
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken
import java.io.File

class DongtaiPublishRequest(
    private val content: String,
    private val pictures: List<File>,
    private val video: String,
    private val parentId: Int = 0
) : RequestBuilder<BaseData<AnswerBean>>() {

    override fun getUrl(): String = "${AppConfig.baseUrl}/dongtai/makeDongtai"
    /**
     * The ring and user ids are read when this runs, and userId is null when no user is logged in.
     * An empty picture list and an empty video path become null. A non-empty path is wrapped as a
     * File; for example, "/sdcard/a.mp4" becomes File("/sdcard/a.mp4").
     */
    override fun getParams(): Map<String, Any?> {
            return mapOf(
                "ringId" to RingManager.ringId,
                "userId" to UserManager.currentUser?.id,
                "content" to content,
                "picture" to if (pictures.isEmpty()) null else pictures,
                "video" to if (video.isEmpty()) null else File(video),
                // 0 means no parent, so the key is sent without a value
                "parentId" to if (parentId == 0) null else parentId
            )
        }

    /**
     * Subclassing TypeToken keeps the generic type BaseData<AnswerBean> past erasure, so parse can
     * hand the full type to JsonParser.
     */
    private class PublishResponseToken : TypeToken<BaseData<AnswerBean>>()
    override fun parse(string: String): BaseData<AnswerBean> {
        return JsonParser.fromJson(string, PublishResponseToken().type)
    }
}
