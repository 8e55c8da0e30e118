/*
 * Sends one request on a shared pool of daemon threads and parses the reply there. It then stores
 * the result or the exception on the builder and posts the matching callback to the main looper.
 * Null params are dropped, list values become repeated keys, and a POST with any File becomes
 * multipart with upload progress. Each callback checks isAlive when it runs, so a result that
 * arrives after its owner is gone is discarded.
 */
package app.net

import android.os.Handler
import android.os.Looper
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import okio.Okio
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors

/**
 * One request of a [RequestBuilder]: sent with OkHttp and parsed off the main thread, its result
 * delivered on the main looper only while the bound owner is alive. File params go as multipart.
 */
class RequestTask<T>(
    private val builder: RequestBuilder<T>,
    private val method: HttpMethod,
    private val url: String,
    private val params: Map<String, Any?>,
    private val success: ((String, T, RequestBuilder<T>) -> Unit)?,
    private val failure: ((Exception) -> Unit)?,
    private val progress: ((File, Long, Long) -> Unit)?,
    private val isAlive: () -> Boolean
) {
    enum class HttpMethod { get, post }

    /**
     * Returns at once, while the work runs on the executor.
     */
    fun start(): RequestTask<T> {
        executor.execute { run() }
        return this
    }

    /**
     * Any failure, whether from the network, a non-2xx status or parsing, lands in the catch. So
     * at most one of success or failure runs.
     */
    private fun run() {
        try {
            val body = send()
            val parsed = builder.parse(body)
            builder.data = parsed
            deliver { success?.invoke(body, parsed, builder) }
        } catch (e: Exception) {
            builder.exception = e
            deliver { failure?.invoke(e) }
        }
    }

    /**
     * isAlive is read on the main thread when the post runs, not when it was queued.
     */
    private fun deliver(action: () -> Unit) = Handler(Looper.getMainLooper()).post { if (isAlive()) action() }

    private fun send(): String {
        val request = Request.Builder().header("User-Agent", AppConfig.userAgent)
        val values = params.filterValues { it != null }
        if (method == HttpMethod.get) {
            val httpUrl = HttpUrl.get(url).newBuilder()
            values.forEach { (k, v) -> each(v).forEach { httpUrl.addQueryParameter(k, it.toString()) } }
            request.url(httpUrl.build()).get()
        } else {
            // Form encoding cannot carry a file, so one File anywhere in the values switches the
            // whole body to multipart.
            request.url(url).post(if (values.values.any { v -> each(v).any { it is File } }) multipart(values) else form(values))
        }
        AppConfig.okHttpClient.newCall(request.build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code()}")
            // A missing body is parsed as an empty string.
            return response.body()?.string() ?: ""
        }
    }

    /**
     * mapOf("ids" to listOf(1, null, 2)) becomes ids=1 and ids=2, and a null value gives nothing.
     */
    private fun each(value: Any?): List<Any> = if (value is Iterable<*>) value.filterNotNull() else listOfNotNull(value)

    private fun form(values: Map<String, Any?>): RequestBody = FormBody.Builder().apply {
        values.forEach { (k, v) -> each(v).forEach { add(k, it.toString()) } }
    }.build()

    private fun multipart(values: Map<String, Any?>): RequestBody = MultipartBody.Builder().setType(MultipartBody.FORM).apply {
        values.forEach { (k, v) ->
            each(v).forEach { if (it is File) addFormDataPart(k, it.name, fileBody(it)) else addFormDataPart(k, it.toString()) }
        }
    }.build()

    /** A file part that reports how much of it has been written. */
    private fun fileBody(file: File) = object : RequestBody() {
        override fun contentType(): MediaType? = MediaType.parse("application/octet-stream")
        override fun contentLength() = file.length()
        override fun writeTo(sink: BufferedSink) {
            Okio.source(file).use { source ->
                var done = 0L
                while (true) {
                    val n = source.read(sink.buffer(), 8192)
                    if (n < 0) break
                    sink.flush()
                    done += n
                    // Each chunk gets a fresh val, so every posted callback reports its own count
                    // rather than the final one.
                    val current = done
                    progress?.let { deliver { it(file, current, file.length()) } }
                }
            }
        }
    }

    companion object {
        private val executor = Executors.newCachedThreadPool { r -> Thread(r, "request").apply { isDaemon = true } }
    }
}
