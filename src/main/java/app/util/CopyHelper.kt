package app.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/** Copies a text to the clipboard and says so. */
class CopyHelper(private val context: Context) {
    fun copy(text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The label "text" only describes the clip; pasting uses the text itself.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
        ToastUtil.show("已复制")
    }
}
