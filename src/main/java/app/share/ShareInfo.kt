package app.share

import android.graphics.Bitmap
import java.io.File

/** What is shared: a picture, or a link with its picture. ShareManager sends it to the share sheet. */
sealed class ShareInfo {
    open class ImageShare(val title: String, val description: String, val image: ImageSource2) : ShareInfo()
    open class LinkShare(val url: String, val title: String, val description: String, val image: ImageSource2) : ShareInfo()
    abstract class ImageSource2
}

class FileSource(val file: File) : ShareInfo.ImageSource2()
class BitmapSource(val bitmap: Bitmap) : ShareInfo.ImageSource2()
class UrlSource(val url: String) : ShareInfo.ImageSource2()
