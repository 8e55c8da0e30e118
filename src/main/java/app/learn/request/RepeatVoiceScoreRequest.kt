/*
 * Describes a request that sends a score for a repeat voice recording: the current user's id
 * joined with the constructor's id, repeatVoiceURL and score, sent to the repeat voice endpoint.
 */
package app.learn.request

import com.google.gson.reflect.TypeToken
import app.api.BaseData
import app.learn.api.ApiUrls
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager

class RepeatVoiceScoreRequest(
        private val id: String,
        private val repeatVoiceURL: String,
        private val score: String
) : RequestBuilder<BaseData<*>>() {

    override fun getParams(): Map<String, Any?> {
        return mapOf(
                "userId" to UserManager.getUserInfo()?.userId,
                "id" to id,
                "repeatVoiceURL" to repeatVoiceURL,
                "score" to score
        )
    }

    override fun getUrl(): String {
        return ApiUrls.learn.repeatVoiceUrl()
    }

    override fun parse(json: String): BaseData<*> {
        // BaseData<*> fixes no payload type, so only the reply's envelope is typed.
        val type = object : TypeToken<BaseData<*>>() {}.type
        return JsonParser.fromJson(json, type)
    }
}
