/*
 * Builds a request that deletes one course video comment, chosen by the id given at construction,
 * and parses the reply as a BaseData of unspecified payload.
 */
package app.api.lesson

import app.net.AppConfig
import app.api.BaseData
import app.util.JsonParser
import app.net.RequestBuilder
import com.google.gson.reflect.TypeToken

class DeleteVideoCommentRequest(private val id: Int) : RequestBuilder<BaseData<*>>() {
    override fun getUrl(): String = "${AppConfig.baseUrl}/teacherRing/deleteCoursesVideoComment"

    /**
     * The comment id is the only parameter sent; no user id is attached.
     */
    override fun getParams(): Map<String, Any?> = mutableMapOf("id" to id)

    override fun parse(string: String): BaseData<*> {
        return JsonParser.fromJson(string, DeleteVideoCommentResultType().type)
    }

    /**
     * Type token that supplies the BaseData type to the parser.
     */
    internal class DeleteVideoCommentResultType : TypeToken<BaseData<*>>()
}
