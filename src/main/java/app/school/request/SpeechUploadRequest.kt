/*
 * Sends one audio file for speech recognition along with the source marker and the current student
 * id, and parses the reply as BaseData wrapping a list of strings.
 */
package app.school.request

import app.net.AppConfig
import app.net.RequestBuilder
import app.api.BaseData
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken
import java.io.File

class SpeechUploadRequest(private val file: File) : RequestBuilder<BaseData<List<String>>>() {

    /**
     * The File object itself goes into the map under "upload", and RequestBuilder decides how it
     * is encoded for sending.
     */
    override fun getParams(): Map<String, Any?> {
        return mapOf(
            "from" to 1,                            // 来源
            "studentId" to UserManager.userInfo?.id,  // 学生id
            "upload" to file                        // 音频文件
        )
    }

    override fun parse(json: String): BaseData<List<String>> {
        val type = object : TypeToken<BaseData<List<String>>>() {}.type
        return JsonParser.fromJson(json, type)
    }

    override fun getUrl(): String {
        return "${AppConfig.baseUrl}/app/speechRecognition"
    }
}
