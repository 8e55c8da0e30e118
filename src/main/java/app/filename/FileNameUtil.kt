package app.filename

import java.security.MessageDigest

/** File names made from texts such as urls. */
object FileNameUtil {
    /** The MD5 of the text, as 32 hex digits. */
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
