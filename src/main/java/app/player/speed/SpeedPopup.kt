/*
 * Offers four playback speeds in a drop-down popup and reports the chosen one to an
 * OnSpeedListener as a string. The constructor inflates the layout and makes the popup focusable
 * and dismissable by outside touches. It wires each button to dismiss the popup first and then
 * call the listener. showAlignedTo measures the content and opens it under an anchor view.
 */
package app.player.speed

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.talraro.huixue.japan.R

class SpeedPopup(context: Context?, private val speedListener: OnSpeedListener) : PopupWindow(context) {
    private val halfSpeedButton: View
    private val normalSpeedButton: View
    private val oneAndHalfSpeedButton: View
    private val doubleSpeedButton: View

    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.cc_popupwindow, null)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        // An empty ColorDrawable is transparent; PopupWindow needs a background for outside-touch
        // dismissal on older Android versions.
        setBackgroundDrawable(ColorDrawable())

        halfSpeedButton = contentView.findViewById(R.id.btn_multiple1)
        normalSpeedButton = contentView.findViewById(R.id.btn_multiple2)
        oneAndHalfSpeedButton = contentView.findViewById(R.id.btn_multiple3)
        doubleSpeedButton = contentView.findViewById(R.id.btn_multiple4)

        halfSpeedButton.setOnClickListener {
            dismiss()
            speedListener.onSpeedSelected("0.5")
        }

        normalSpeedButton.setOnClickListener {
            dismiss()
            speedListener.onSpeedSelected("1.0")
        }

        oneAndHalfSpeedButton.setOnClickListener {
            dismiss()
            speedListener.onSpeedSelected("1.5")
        }

        doubleSpeedButton.setOnClickListener {
            dismiss()
            speedListener.onSpeedSelected("2.0")
        }
    }

    fun showAlignedTo(v: View) {
        // Measuring with UNSPECIFIED gives the content's natural width before it is shown. For a
        // 300 px anchor and 120 px content, the offset is 180. A content view wider than the
        // anchor gives a negative offset.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // Align the popup's right edge with the anchor's right edge
        val offset = v.width - contentView.measuredWidth
        super.showAsDropDown(v, offset, 0)
    }

    interface OnSpeedListener {
        fun onSpeedSelected(multiple: String)
    }
}
