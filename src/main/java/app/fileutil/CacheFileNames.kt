package app.fileutil

import java.security.MessageDigest

/** File names for cached downloads. */
object CacheFileNames {
    /** The MD5 of the key in hex: a safe, fixed-length name for any URL or key. */
    @JvmStatic
    fun toFileName(key: String): String =
        MessageDigest.getInstance("MD5").digest(key.toByteArray()).joinToString("") { "%02x".format(it) }
}
