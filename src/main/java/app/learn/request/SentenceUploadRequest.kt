/*
 * Uploads a recorded sentence file and returns a RecognitionBean: getParams tags the call as
 * learning or test from testId, getUrl uses ApiUrls.learn.sentenceUpload(), and parse reads the
 * reply. If strict parsing fails, parse retries once after dropping an empty "data" field, and
 * otherwise rethrows the first error.
 */
package app.learn.request

import app.learn.api.ApiUrls
import app.lesson.model.RecognitionBean
import app.api.BaseData
import app.net.RequestBuilder
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.io.File

/**
 * testId defaults to 0, which marks the upload as learning rather than a test.
 */
class SentenceUploadRequest(
    private val bookId: String,
    private val sentenceId: String,
    private val upload: File,
    private val testId: Int = 0
) : RequestBuilder<BaseData<RecognitionBean>>() {

    companion object {
        private val fromType_learn = "0"
        private val fromType_test = "1"
    }

    override fun getParams(): Map<String, Any?> {
        val userInfo = UserManager.getUserInfo()
        val map = LinkedHashMap<String, Any?>()
        // Example: testId 0 gives fromType "0" and a null testId; testId 7 gives fromType "1" and
        // testId 7.
        map["fromType"] = if (testId == 0) fromType_learn else fromType_test
        map["userId"] = userInfo?.userId
        map["bookId"] = bookId
        map["sentenceId"] = sentenceId
        map["testId"] = if (testId == 0) null else testId
        map["upload"] = upload
        return map
    }

    override fun getUrl(): String {
        return ApiUrls.learn.sentenceUpload()
    }

    override fun parse(string: String): BaseData<RecognitionBean> {
        try {
            val type = object : TypeToken<BaseData<RecognitionBean>>() {}.type
            return JsonParser.fromJson<BaseData<RecognitionBean>>(string, type)
        } catch (e: JsonSyntaxException) {
            // An empty "data" value breaks parsing; drop it and parse again
            try {
                val jsonElement = com.google.gson.JsonParser().parse(string)
                if (jsonElement.isJsonObject) {
                    val jsonObject = jsonElement.asJsonObject
                    if (jsonObject.has("data")) {
                        val dataValue = jsonObject.get("data")
                        // An object value makes asString throw, which the outer catch swallows so
                        // that the first error is rethrown.
                        val shouldFallback = dataValue.asString.isNullOrEmpty()
                        if (shouldFallback) {
                            jsonObject.remove("data")
                            val fallbackType = object : TypeToken<BaseData<RecognitionBean>>() {}.type
                            return JsonParser.fromJson(jsonElement.toString(), fallbackType)
                        }
                    }
                }
            } catch (ignored: Exception) {
            }
            // Reached when the fallback does not apply or itself fails, so callers see the
            // original syntax error.
            throw e
        }
    }
}
