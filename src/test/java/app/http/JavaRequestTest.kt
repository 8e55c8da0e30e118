/*
 * Runs EventRequest and FileUploadRequest against the local test backend under Robolectric and
 * checks what the server stored or served. Both outcomes land in the success and failure fields
 * through one callback. Each test waits on those fields because the requests complete
 * asynchronously. The fields are never reset within a test, so the second request in the first
 * test waits on failure only.
 */
package app.http

import app.log.ResultCallback
import app.net.AppConfig
import app.oss.OssParams
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Backend
import java.io.File

@RunWith(RobolectricTestRunner::class)
class JavaRequestTest {
    private val server = Backend.start()
    private var success: Any? = null
    private var failure: String? = null
    private val callback = object : ResultCallback<Any?> {
        // A null result is stored as the string "null" so the wait still ends.
        override fun onSuccess(result: Any?) { success = result ?: "null" }
        override fun onFailure(errorCode: Int, errorMsg: String) { failure = "$errorCode $errorMsg" }
    }

    @Test
    fun eventIsPostedToItsBusinessPathAndStored() {
        EventRequest("1001", "2.0", hashMapOf("action" to "play"), hashMapOf("vodId" to "v7"), callback)
        Backend.waitFor { success != null || failure != null }
        val id = (success as JSONObject).getInt("id")
        // The reply's id finds the stored row, which records the request path and the posted
        // fields.
        val row = server.store().find("events", id)
        assertEquals("/event/vod/v1/client", row.get("path").asString)
        assertEquals(listOf("play", "v7", "android-sdk"), listOf("action", "vodId", "platform").map { row.get(it).asString })

        // An empty business id is refused with error code 1 and the message checked below.
        EventRequest("", "2.0", hashMapOf(), hashMapOf(), callback)
        Backend.waitFor { failure != null }
        assertEquals("1 缺少参数 business", failure)
    }

    @Test
    fun unreachableServerGivesTheConnectFailedHint() {
        // Port 1 on the local host, where the test expects nothing to listen. The finally block
        // points the property back at the backend even if the wait fails.
        System.setProperty("app.server", "http://127.0.0.1:1")
        try {
            EventRequest("3001", "2.0", hashMapOf(), hashMapOf(), callback)
            Backend.waitFor { failure != null }
        } finally {
            System.setProperty("app.server", server.baseUrl())
        }
        // Only the prefix is fixed; the full failure text is printed if the check fails.
        assertTrue(failure!!, failure!!.startsWith("-1 网络连接失败！("))
    }

    @Test
    fun fileIsUploadedAsAFormAndServedBack() {
        val file = File.createTempFile("pic", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        val params = OssParams().apply {
            // host points at the backend's /oss path, and dir answer with the name a1.jpg gives
            // the download path used below.
            host = AppConfig.baseUrl + "/oss"; dir = "answer"; accessKeyId = "key"; policy = "p"; signature = "s"
        }
        FileUploadRequest(params, file, "a1.jpg", callback)
        Backend.waitFor { success != null || failure != null }
        // A successful upload reports an empty string as its result.
        assertEquals("", success)
        val copy = File.createTempFile("copy", ".jpg")
        AppConfig.download(AppConfig.baseUrl + "/oss/answer/a1.jpg", copy, null)
        // The four bytes must come back unchanged.
        assertArrayEquals(file.readBytes(), copy.readBytes())
    }
}
