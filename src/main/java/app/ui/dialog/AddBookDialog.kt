/*
 * Shows the add-book layout for one BookItem in a titleless dialog with a transparent window. OK
 * dismisses the dialog and then passes that item to the subclass's onConfirm. Close, back or an
 * outside touch just dismisses it without calling onConfirm.
 */
package app.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import app.lesson.model.BookItem
import com.talraro.huixue.japan.R

abstract class AddBookDialog(
    private val activity: Activity,
    private val bean: BookItem
) : Dialog(activity) {

    abstract fun onConfirm(bean: BookItem)

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val view = LayoutInflater.from(activity).inflate(R.layout.spoken_home_add_book_dialog_layout, null)
        setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        // Dismissal comes first, so onConfirm runs with the dialog already closed.
        view.findViewById<View>(R.id.tvOk).setOnClickListener {
            dismiss()
            onConfirm(bean)
        }
        view.findViewById<View>(R.id.tvClose).setOnClickListener {
            dismiss()
        }
    }
}
