package app.urls

import android.content.Intent
import android.net.Uri
import android.os.Environment
import app.net.AppConfig
import java.io.File
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The app's saved files (pictures, videos) and telling the media store about them. */
object FileUtil {
    /** Where saved pictures and videos go: the app's own pictures folder. */
    fun saveDir(): File = (AppConfig.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        ?: File(AppConfig.context.filesDir, "Pictures")).apply { mkdirs() }

    /** A new, empty-named file in [saveDir] with the given extension. */
    fun createFile(ext: String): File? =
        File(saveDir(), SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date()) + "." + ext)

    fun fileOf(name: String): File = File(saveDir(), name)

    /** A file name for a url: its hash, keeping the url's extension. */
    fun nameOf(url: String): String {
        // The extension comes from the last path segment, with the query dropped: "a/b.jpg?w=1"
        // gives "jpg", and a segment with no dot gives "".
        val ext = url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "")
        // The whole url, query included, is hashed, giving 32 hex digits.
        val hash = MessageDigest.getInstance("MD5").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }
        return if (ext.isEmpty()) hash else "$hash.$ext"
    }

    fun deleteFile(file: File) = file.delete()

    /**
     * Lets the media store and the gallery pick up the file.
     */
    fun scanFile(file: File) = AppConfig.context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))

    /**
     * Same as scanFile.
     */
    fun updateAlbum(file: File) = scanFile(file)
}
