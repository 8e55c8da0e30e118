/*
 * Shows a message in a title-less dialog with a transparent window background, sized to 80% of
 * screen width. A tap anywhere on its content dismisses it, and showMessage opens it and then
 * fills in the text.
 */
package app.circle.dialog

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.talraro.huixue.japan.R

class CircleDescDialog(activity: Activity) :
    Dialog(activity) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val view = layoutInflater.inflate(R.layout.circle_desc_dialog, null)
        // For example, a 1080-pixel-wide screen gives 864 pixels, and toInt drops any fraction.
        val widthPixels = (context.resources.displayMetrics.widthPixels * 0.8f).toInt()
        setContentView(view, ViewGroup.LayoutParams(widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT))

        view.setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.text).text = ""
    }

    fun showMessage(message: String) {
        super.show()
        findViewById<TextView>(R.id.text).text = message
    }
}
