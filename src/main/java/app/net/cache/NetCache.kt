package app.net.cache

import app.net.AppConfig
import app.net.RequestBuilder
import java.io.File
import java.security.MessageDigest

/** Replies kept on disk, keyed by a request's url and params, so a new instance reads them back. */
object NetCache {
    /**
     * The folder is created again, if it was removed, each time it is read.
     */
    private val dir: File get() = File(AppConfig.context.cacheDir, "netcache").apply { mkdirs() }

    /**
     * Params are sorted by key, so the same params in any order give the same file. The name is
     * the MD5 of the url and params, 32 hex digits.
     */
    fun key(builder: RequestBuilder<*>): String {
        val text = builder.getUrl() + "?" + builder.getParams().toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        return MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    /**
     * Null when no reply was stored for this request.
     */
    fun get(builder: RequestBuilder<*>): String? = File(dir, key(builder)).takeIf { it.isFile }?.readText()

    fun put(builder: RequestBuilder<*>, body: String) = File(dir, key(builder)).writeText(body)

    fun clear() { dir.listFiles()?.forEach { it.delete() } }
}
