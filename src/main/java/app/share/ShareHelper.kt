/*
 * Turns a share request into a local JPEG file and hands it, with the title, description and
 * optional link, to a subclass that performs the actual share. share resolves the request's image
 * source through toFile, which copies a file, writes a bitmap or downloads a URL into a fresh file
 * under the external cache's share folder. If obtaining the image fails for any reason other than
 * cancellation, the app icon is written there instead. Subclasses also get extension helpers that
 * expose cache files as FileProvider content URIs and re-encode images within a size or dimension
 * limit.
 */
package app.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class ShareHelper(val activity: Activity) {
    /**
     * Used by every toUri call, so a FileProvider with this authority must be registered for the
     * package.
     */
    val authority = "${activity.packageName}.fileProvider"

    /**
     * Fits the longer side to max and scales the other proportionally, so 2000x1000 with max 500
     * becomes 500x250 and a square becomes max by max. Smaller images are scaled up the same way.
     */
    private fun scaleBitmap(bitmap: Bitmap, max: Int): Bitmap {
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height
        val scaleWidth = if (bitmapHeight > bitmapWidth) (bitmap.width.toFloat() * max / bitmap.height).toInt() else max
        val scaleHeight = if (bitmapWidth > bitmapHeight) (bitmap.height.toFloat() * max / bitmap.width).toInt() else max
        return drawScaled(bitmap, scaleWidth, scaleHeight)
    }

    private fun drawScaled(bitmap: Bitmap, desWidth: Int, desHeight: Int): Bitmap {
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height
        // Draws the whole source rect into the destination size with filtering on, which stretches
        // rather than crops.
        val newbmp = Bitmap.createBitmap(desWidth, desHeight, Bitmap.Config.ARGB_8888)
        val cv = Canvas(newbmp)
        val dest = RectF(0f, 0f, 0f + desWidth, 0f + desHeight)
        val src = Rect(0, 0, bitmapWidth, bitmapHeight)
        val paint = Paint()
        val pfd = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        cv.drawFilter = pfd
        cv.drawBitmap(bitmap, src, dest, paint)
        cv.save()
        cv.restore()
        return newbmp
    }

    /**
     * Re-encodes as JPEG, lowering quality by 5 until the bytes fit; with sizeLimit -1 only the
     * quality-100 pass runs. The last attempt is quality 5, so the result can still exceed the
     * limit.
     */
    private fun compressToLimit(bitmap: Bitmap, sizeLimit: Long): ByteArray {
        val outputStream = ByteArrayOutputStream()
        var quality = 100
        do {
            outputStream.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
            quality -= 5
        } while (sizeLimit != -1L && outputStream.toByteArray().size > sizeLimit && quality > 0)
        return outputStream.toByteArray()
    }

    private fun loadAppIcon(context: Context): Bitmap {
        val packageManager = context.applicationContext.packageManager
        val packageName = context.packageName
        val drawable = packageManager.getApplicationIcon(packageName)
        // Icons that are not BitmapDrawable, such as adaptive icons, are drawn into a bitmap.
        (drawable as? BitmapDrawable)?.let { return it.bitmap }
        // Sizes the bitmap from the drawable's intrinsic dimensions.
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * Names files by the current millisecond and retries while that name already exists. The
     * external cache directory must be available or the non-null assertion throws.
     */
    private fun createCacheFile(context: Context): File {
        val dir = context.externalCacheDir!!.path + "/share"
        val name = "${System.currentTimeMillis()}.jpg"
        val file = File(dir, name)
        file.parentFile?.mkdirs()
        if (file.exists())
            return createCacheFile(context)
        return file
    }

    private fun saveBitmap(bitmap: Bitmap, file: File): File {
        val fos = file.outputStream()
        fos.use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
        }
        return file
    }

    private fun saveIconToFile(bitmap: Bitmap, context: Context): File {
        val icon = createCacheFile(context)
        val fos = icon.outputStream()
        fos.use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
        }
        return icon
    }


    /**
     * With both arguments at -1 the image is only decoded and re-encoded at quality 100. Otherwise
     * maxSize scales it first and sizeLimit bounds the byte count.
     */
    fun File.toCompressedBytes(sizeLimit: Long = -1, maxSize: Int = -1): ByteArray {
        if (sizeLimit == -1L && maxSize == -1) {
            val bitmap = BitmapFactory.decodeFile(path)
            val outputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            return outputStream.toByteArray()
        }
        var bitmap = BitmapFactory.decodeFile(path)
        if (maxSize != -1)
            bitmap = scaleBitmap(bitmap, maxSize)
        return compressToLimit(bitmap, sizeLimit)
    }

    fun File.toUri(): Uri {
        return FileProvider.getUriForFile(activity, authority, this)
    }

    /**
     * Read access is granted to the given package, so another app can open the URI without the
     * share intent carrying the grant flag.
     */
    fun File.toUriWithGrant(grantPackage: String): Uri {
        val uri = toUri()
        activity.grantUriPermission(grantPackage, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return uri
    }

    private suspend fun ShareInfo.ImageSource.toFile(context: Context): File {
        return try {
            // Each share gets its own new cache file as the copy target.
            val file = createCacheFile(context)
            when (this) {
                is FileSource -> {
                    return this.file.copyTo(file)
                }
                is BitmapSource -> return saveBitmap(bitmap, file)
                is UrlSource -> return loadImage(context, url).copyTo(file)
                else -> throw Exception("")
            }
        } catch (e: Exception) {
            // A cancelled share stops here; otherwise it falls back to the app icon when the
            // image cannot be obtained
            if (e is CancellationException) throw e
            e.printStackTrace()
            // Any other failure, including a cast failure on an unknown source type, ends up
            // sharing the app icon instead of the image.
            val icon = loadAppIcon(context)
            saveIconToFile(icon, context)
        }
    }

    /**
     * Glide's submit().get() blocks until the download finishes, so it runs on the IO dispatcher.
     */
    private suspend fun loadImage(context: Context, url: String): File {
        return withContext(Dispatchers.IO) {
            Glide.with(context).asFile().load(url).submit().get()
        }
    }

    abstract fun canShare(): Boolean

    abstract fun shareImage(title: String, description: String, image: File)

    abstract fun shareLink(title: String, description: String, url: String, image: File)

    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    /**
     * Image resolution happens before the subclass callback, so shareImage and shareLink always
     * receive an existing file, which may be the app icon.
     */
    suspend fun share(shareInfo: ShareInfo){
        when (shareInfo) {
            is ShareInfo.ImageShare -> {
                val title = shareInfo.title
                val description = shareInfo.description
                val image = shareInfo.image.toFile(activity)
                shareImage(title, description, image)
            }
            is ShareInfo.LinkShare -> {
                val title = shareInfo.title
                val description = shareInfo.description
                val url = shareInfo.url
                val image = shareInfo.image.toFile(activity)
                shareLink(title, description, url, image)
            }
        }
    }
}
