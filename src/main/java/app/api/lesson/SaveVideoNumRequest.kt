/*
 * Builds a request to the saveVideoNum endpoint for one course video, chosen at construction, and
 * parses the reply as a BaseData of unspecified payload.
 */
package app.api.lesson

import app.net.AppConfig
import app.api.BaseData
import app.util.JsonParser
import app.net.RequestBuilder
import com.google.gson.reflect.TypeToken

class SaveVideoNumRequest(private val coursesVideoId: Int) : RequestBuilder<BaseData<*>>() {
    override fun getUrl(): String = "${AppConfig.baseUrl}/teacherRing/saveVideoNum"

    /**
     * The video id is the only parameter, so no user identity goes with this request.
     */
    override fun getParams(): Map<String, Any?> = mutableMapOf("coursesVideoId" to coursesVideoId)

    override fun parse(string: String): BaseData<*> {
        return JsonParser.fromJson(string, SaveVideoNumResultType().type)
    }

    /**
     * Type token that supplies the BaseData type to the parser.
     */
    internal class SaveVideoNumResultType : TypeToken<BaseData<*>>()
}
