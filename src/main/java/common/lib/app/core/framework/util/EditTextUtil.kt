package common.lib.app.core.framework.util

import android.view.inputmethod.EditorInfo
import android.widget.EditText

object EditTextUtil {
    /** A one-line search field whose keyboard shows a search key. */
    fun setup(editText: EditText) {
        // A multi-line field ignores the IME action, so a single line is needed for the search
        // key.
        editText.isSingleLine = true
        editText.imeOptions = EditorInfo.IME_ACTION_SEARCH
    }
}
