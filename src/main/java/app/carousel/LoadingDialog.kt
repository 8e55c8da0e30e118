/*
 * A title-less dialog on a transparent window that shows the loading layout while a request runs.
 * setLoading maps a boolean onto show or dismiss, and both are guarded so repeated calls are
 * no-ops.
 */
package app.carousel

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import com.talraro.huixue.japan.R

/** A small "loading" dialog shown while a request runs. */
class LoadingDialog(context: Context) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.loading_dialog)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Tapping outside the dialog does not close it.
        setCanceledOnTouchOutside(false)
    }

    fun setLoading(loading: Boolean) = if (loading) show() else dismiss()

    override fun show() {
        val owner = context
        // Skips showing when the dialog is already up or when its context is a finishing Activity,
        // since attaching a window to a finishing activity can fail.
        if (!isShowing && !(owner is Activity && owner.isFinishing)) super.show()
    }

    override fun dismiss() {
        // Dismisses only a dialog that is showing, so a second setLoading(false) does nothing.
        if (isShowing) super.dismiss()
    }
}
