/*
 * Titleless dialog with a confirm and a cancel button; both buttons dismiss it, and only confirm
 * calls the listener's onConfirm, after dismissing.
 */
package app.circle.ui

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import com.talraro.huixue.japan.R

class CircleSendFinishDialog (activity:Activity, onListener:FinishListener): Dialog(activity) {

    interface FinishListener{
        fun onConfirm()
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Transparent background so only the inflated layout is drawn, not the default dialog
        // frame.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setContentView(
            layoutInflater.inflate(R.layout.circle_posts_send_finish_dialog, null),
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        // Back key and outside taps close it without calling onConfirm.
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            dismiss()
            onListener.onConfirm()
        }

        findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
    }
}
