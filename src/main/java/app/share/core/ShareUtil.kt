/*
 * Forwards sharing to ShareManager. Here ShareImage names BitmapSource, not UrlSource as in
 * app.share.
 */
package app.share.core

import android.content.Context
import app.share.ShareInfo
import app.share.ShareManager

typealias ShareImage = app.share.BitmapSource

object ShareUtil {
    fun share(context: Context, data: ShareInfo) = ShareManager.share(context, data)
}
