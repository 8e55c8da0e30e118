/*
 * Describes a request that sends the URL and score of a user's voice for one sentence: the current
 * user's id plus the constructor's id, sentenceId, userVoiceURL and score go as parameters to the
 * voice upload endpoint.
 */
package app.learn.request

import com.google.gson.reflect.TypeToken
import app.api.BaseData
import app.learn.api.ApiUrls
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager

class VoiceUploadRequest(
        private val id: String,
        private val sentenceId: String,
        private val userVoiceURL: String,
        private val score: String
) : RequestBuilder<BaseData<*>>() {

    override fun getParams(): Map<String, Any?> {
        // userId becomes null when UserManager has no user info.
        return mapOf(
                "userId" to UserManager.getUserInfo()?.userId,
                "id" to id,
                "sentenceId" to sentenceId,
                "userVoiceURL" to userVoiceURL,
                "score" to score
        )
    }

    override fun getUrl(): String {
        return ApiUrls.learn.voiceUploadUrl()
    }

    override fun parse(json: String): BaseData<*> {
        val type = object : TypeToken<BaseData<*>>() {}.type
        return JsonParser.fromJson(json, type)
    }
}
