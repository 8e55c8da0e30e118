package app.client.core.base.page.course.apply

import android.app.AlertDialog
import android.content.Context

/** Tells the user the trial application went through. */
class ApplySuccessDialog(context: Context) : AlertDialog(context) {
    init {
        setMessage("申请成功，请添加老师微信")
        // Tapping the positive button only dismisses the dialog, because its listener does
        // nothing.
        setButton(BUTTON_POSITIVE, "知道了") { _, _ -> }
    }
}
