package app.share

import android.graphics.Bitmap
import java.io.File

/** What is shared: a picture, or a link with its picture. ShareManager sends it to the share sheet. */
sealed class ShareInfo {
    /**
     * Sealed, so the when in ShareManager must name every subclass. A new subclass fails to
     * compile there.
     */
    open class ImageShare(val title: String, val description: String, val image: ImageSource) : ShareInfo()
    open class LinkShare(val url: String, val title: String, val description: String, val image: ImageSource) : ShareInfo()
    /**
     * Not sealed. A source other than the three below reaches ShareManager as no bitmap, an empty
     * url and no file.
     */
    abstract class ImageSource
}

class FileSource(val file: File) : ShareInfo.ImageSource()
class BitmapSource(val bitmap: Bitmap) : ShareInfo.ImageSource()
class UrlSource(val url: String) : ShareInfo.ImageSource()
