package com.talraro.huixue.japan.ui.qa.invite.recommend

import app.carousel.LoadingDialog
import app.util.ToastUtil

/** Closes the loading dialog and shows the exception's message as a toast. */
class ErrorDismissAction(val dialog: LoadingDialog) : (Exception) -> Unit {

    /**
     * Meant as an error callback taking any Exception; the dialog is always dismissed before the
     * toast.
     */
    override fun invoke(e: Exception) {
        dialog.dismiss()
        // e.message may be null; that null goes to ToastUtil.show unchanged.
        ToastUtil.show(e.message)
    }
}
