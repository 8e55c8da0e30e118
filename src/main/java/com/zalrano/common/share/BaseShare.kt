/*
 * Payloads handed to sharing, each carrying a subject. WebShare uses its title as the subject.
 * ImageShare takes an optional subject that defaults to empty, and every one of its fields has a
 * default.
 */
package com.zalrano.common.share

import android.graphics.Bitmap
import java.io.File

/** What ShareActivity shares: a web page or a picture. */
abstract class BaseShare(val subject: String)

class WebShare(
    val url: String, val title: String, val description: String,
    val thumbBitmap: Bitmap? = null, val thumbUrl: String = "", val descriptionSuffix: String = ""
) : BaseShare(title)

class ImageShare(
    val bitmap: Bitmap? = null, val url: String = "", val file: File? = null,
    val text: String = "", val textSuffix: String = "", subject: String = ""
) : BaseShare(subject)
