/*
 * Builds a question post, with labels, a title, content, optional pictures and an optional video,
 * to the same makeDongtai endpoint used for plain dongtai posts. parse reads the JSON reply as a
 * BaseData wrapping a QuestionBean.
 */
package app.dongtai.request

import app.net.AppConfig
import app.api.BaseData
import app.moment.model.QuestionBean
import app.net.RequestBuilder
import app.ring.RingManager
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken
import java.io.File

class QuestionPublishRequest(
    private val labels: List<Int>,
    private val title: String,
    private val content: String,
    private val pictures: List<File>,
    private val video: String
) : RequestBuilder<BaseData<QuestionBean>>() {


    override fun getUrl(): String = "${AppConfig.baseUrl}/dongtai/makeDongtai"

    /**
     * An empty label list, an empty picture list and an empty video path each become null. A
     * non-empty video path is sent as a File. The title and content are always sent as given, even
     * when empty.
     */
    override fun getParams(): Map<String, Any?> {
            return mapOf(
                "ringId" to RingManager.ringId,
                "userId" to UserManager.currentUser?.id,
                "labels" to if (labels.isEmpty()) null else labels,
                "title" to title,
                "content" to content,
                "picture" to if (pictures.isEmpty()) null else pictures,
                "video" to if (video.isEmpty()) null else File(video)
            )
        }

    /**
     * This TypeToken keeps the full generic type BaseData<QuestionBean> for JsonParser.
     */
    private class QuestionResponseToken : TypeToken<BaseData<QuestionBean>>()

    override fun parse(string: String): BaseData<QuestionBean> {
        return JsonParser.fromJson(string, QuestionResponseToken().type)
    }

}
