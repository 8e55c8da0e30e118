package app.net

import android.content.Context
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/** Network settings: the one server setting, the shared HTTP client and a blocking download. */
object AppConfig {
    /** The server's base address: system property `app.server`, else the production host. */
    val baseUrl: String get() = System.getProperty("app.server") ?: "https://app.service.example"

    /**
     * Must be set before any prefs or download helper reads it, or lateinit throws.
     */
    lateinit var context: Context

    val userAgent: String = "Japan/1.0 (Android)"
    fun userAgent() = userAgent

    /**
     * Built on first use and shared by every request and download.
     */
    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }
    fun okHttpClient() = okHttpClient

    /** Downloads [url] into [file] on the calling thread, reporting bytes done and total. */
    fun download(url: String, file: File, progress: ((current: Long, total: Long) -> Unit)?) {
        okHttpClient.newCall(Request.Builder().url(url).header("User-Agent", userAgent).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code()}")
            val body = response.body() ?: throw IOException("empty body")
            // -1 when the server sends no length; callers then cannot compute a percent.
            val total = body.contentLength()
            file.parentFile?.mkdirs()
            body.byteStream().use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var done = 0L
                    while (true) {
                        val n = input.read(buffer)
                        // -1 marks the end of the stream.
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        done += n
                        // Reported after every chunk of up to 8192 bytes.
                        progress?.invoke(done, total)
                    }
                }
            }
        }
    }
}
