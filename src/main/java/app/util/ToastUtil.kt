/*
 * Shows a short toast on the application context; a null or empty message shows nothing.
 */
package app.util

import android.widget.Toast
import com.talraro.huixue.japan.application.App

object ToastUtil {
    val instance get() = this

    fun show(msg: String?) {
        if (msg.isNullOrEmpty()) return
        Toast.makeText(App.context, msg, Toast.LENGTH_SHORT).show()
    }

    fun showToast(msg: String?) = show(msg)
}
