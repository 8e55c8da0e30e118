package app.media.speech

import android.content.Context
import app.fileutil.CacheFileNames
import java.io.File

/** Where spoken-practice audio is cached on the device. */
object SpeechCache {
    /**
     * Creates the speech folder if needed; the file itself is not created.
     */
    fun getFile(context: Context, key: String): File =
        File(File(context.cacheDir, "speech").apply { mkdirs() }, CacheFileNames.toFileName(key))
}
