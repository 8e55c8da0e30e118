/*
 * Supplies a new LoadingDialog for the given Context each time it is invoked, so it can serve as a
 * lazy initializer.
 */
package com.talraro.huixue.japan.ui.main.learn.item.menu

import android.content.Context
import app.carousel.LoadingDialog

internal class DialogFactory(private val context: Context) : () -> LoadingDialog {
    override fun invoke(): LoadingDialog = createDialog()

    private fun createDialog(): LoadingDialog {
        return LoadingDialog(context)
    }

}
