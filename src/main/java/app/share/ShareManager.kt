/*
 * Turns a ShareInfo into the share sheet's WebShare or ImageShare and opens ShareActivity with it.
 * The image source is split into a bitmap, a URL and a file, and only the one matching its class
 * is filled.
 */
package app.share

import android.content.Context
import com.zalrano.common.share.ImageShare
import com.zalrano.common.share.ShareActivity
import com.zalrano.common.share.WebShare

/** Opens the share sheet (ShareActivity) for a link or a picture. */
object ShareManager {
    val instance get() = this

    fun share(context: Context, info: ShareInfo) {
        val share = when (info) {
            is ShareInfo.LinkShare -> WebShare(info.url, info.title, info.description, info.image.bitmap, info.image.url)
            is ShareInfo.ImageShare -> ImageShare(info.image.bitmap, info.image.url, info.image.file, info.description, subject = info.title)
        }
        ShareActivity.start(context, share)
    }

    /**
     * For a source of another class, these give null, an empty string and null.
     */
    private val ShareInfo.ImageSource.bitmap get() = (this as? BitmapSource)?.bitmap
    private val ShareInfo.ImageSource.url get() = (this as? UrlSource)?.url ?: ""
    private val ShareInfo.ImageSource.file get() = (this as? FileSource)?.file
}
