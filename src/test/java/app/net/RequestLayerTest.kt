/*
 * Exercises RequestBuilder-based requests against the local test backend: response caching,
 * dropping callbacks for a finished activity, failure when the server is unreachable, and
 * multipart upload with progress. Each test starts a request, then polls with Backend.waitFor
 * until a callback or a server hit shows it has completed.
 */
package app.net

import app.api.BaseData
import app.main.core.lib.api.request.LoginRequest
import app.user.UserInfo
import app.util.JsonParser
import com.google.gson.reflect.TypeToken
import com.talraro.huixue.japan.ui.account.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testsupport.Backend
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RequestLayerTest {
    private val server = Backend.start()

    @Test
    fun cacheIsKeyedByUrlAndParams() {
        var raw: String? = null
        // The raw body is saved to the cache from inside onSuccess, through the builder passed
        // there.
        LoginRequest("13800000000", "123456").onSuccess { body, _, builder -> builder.saveToCache(body); raw = body }.executePost()
        Backend.waitFor { raw != null }
        assertEquals("樱花同学", LoginRequest("13800000000", "123456").readCache()?.data?.nickname)
        // The same URL with a different password finds nothing, so the params are part of the
        // cache key.
        assertNull(LoginRequest("13800000000", "654321").readCache())
    }

    @Test
    fun noCallbackOnceTheBoundActivityIsGone() {
        val activity = Backend.up(Robolectric.buildActivity(LoginActivity::class.java))
        var called = false
        // Comparing hit counts before and after shows the request really reached the server.
        val before = server.hits("/app/login")
        LoginRequest("13800000000", "123456").onSuccess { _, _, _ -> called = true }.withActivity(activity).executePost()
        activity.finish()
        Backend.waitFor { server.hits("/app/login") > before }
        // The hit shows the request was served; the check after settle asserts the callback never
        // ran for the finished activity.
        Backend.settle()
        assertTrue(!called)
    }

    @Test
    fun failureIsDeliveredWhenTheServerCannotBeReached() {
        val saved = System.getProperty("app.server")
        System.setProperty("app.server", "http://127.0.0.1:1")
        var error: Exception? = null
        try {
            LoginRequest("13800000000", "123456").onFailure { error = it }.executePost()
            Backend.waitFor { error != null }
        } finally {
            System.setProperty("app.server", saved)
        }
        assertNotNull(error)
    }

    @Test
    fun fileParamsGoAsMultipartWithProgress() {
        // The route replies with the note text and the uploaded byte count, joined by a colon.
        server.route("/test/upload") { r -> r.str("note") + ":" + r.fileBytes("upload").size }
        val file = File.createTempFile("voice", ".wav").apply { writeBytes(ByteArray(20_000) { it.toByte() }) }
        var reply: BaseData<String>? = null
        var sent = 0L
        object : RequestBuilder<BaseData<String>>() {
            override fun getUrl() = "${AppConfig.baseUrl}/test/upload"
            /**
             * The File value is sent as a multipart part next to the plain note; the null entry
             * must not break the request.
             */
            override fun getParams(): Map<String, Any?> = mapOf("note" to "录音", "upload" to file, "empty" to null)
            override fun parse(json: String): BaseData<String> = JsonParser.fromJson(json, object : TypeToken<BaseData<String>>() {}.type)
        }.onSuccess { _, data, _ -> reply = data }.onProgress { _, current, _ -> sent = current }.executePost()
        Backend.waitFor { reply != null }
        assertEquals("录音:20000", reply?.data)
        // The last progress report equals the whole file, 20,000 bytes.
        assertEquals(20_000L, sent)
    }
}
