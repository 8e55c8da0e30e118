/*
 * Shows a drop-down of filter options and reports the chosen one to a listener. The listener also
 * supplies the current filter through type, which is read on each show to highlight the matching
 * option. The option click handlers do not dismiss the popup; the shrink button or an outside
 * touch closes it.
 */
package app.ui.circle.classes.details.filter

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.talraro.huixue.japan.R

class FilterPopup(private val context: Context, private val onListener: OnFilterListener):
    PopupWindow(context) {

    private val button0: TextView
    private val button1: TextView
    private val button3: TextView
    private val button4: TextView

    interface OnFilterListener {
        val type: String
        fun onFilterSelected(text: String)
    }



    init {

        // 设置弹出窗口的布局
        contentView = LayoutInflater.from(context).inflate(R.layout.classes_exercise_filter_popup_window, null)

        // 配置弹出窗口的大小、可获取焦点、是否可点击外部区域关闭等属性
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true

        // A background drawable is needed for outside touches to dismiss the popup on older
        // Android versions.
        setBackgroundDrawable(ColorDrawable())

        animationStyle = R.style.FilterPopupWindowAnimation

        // 缩起选项
        contentView.findViewById<View>(R.id.btn_shrink).setOnClickListener { dismiss() }

        button0 = contentView.findViewById(R.id.btn_0)
        button1 = contentView.findViewById(R.id.btn_1)
        button3 = contentView.findViewById(R.id.btn_3)
        button4 = contentView.findViewById(R.id.btn_4)

        // The first option sends an empty string. updateTextColors treats this option as selected
        // whenever type is empty.
        button0.setOnClickListener {
            onListener.onFilterSelected("")
        }
        button1.setOnClickListener {
            onListener.onFilterSelected(button1.text.toString())
        }
        button3.setOnClickListener {
            onListener.onFilterSelected(button3.text.toString())
        }
        button4.setOnClickListener {
            onListener.onFilterSelected(button4.text.toString())
        }
    }

    /**
     * Resets every option to the default colour, then highlights only the first option whose label
     * equals type. If nothing matches, no option is highlighted.
     */
    private fun updateTextColors() {
        val type = onListener.type
        // 初始化所有按钮颜色
        button0.setTextColor(0xFF676767.toInt())
        button1.setTextColor(0xFF676767.toInt())
        button3.setTextColor(0xFF676767.toInt())
        button4.setTextColor(0xFF676767.toInt())

        // 根据 type 设置对应按钮为蓝色
        when {
            type == "" -> button0.setTextColor(0xFF506CE7.toInt())
            button1.text.toString() == type -> button1.setTextColor(0xFF506CE7.toInt())
            button3.text.toString() == type -> button3.setTextColor(0xFF506CE7.toInt())
            button4.text.toString() == type -> button4.setTextColor(0xFF506CE7.toInt())
        }
    }

    fun showBelow(view: View) {
        // 以下拉方式显示，并向上偏移 view 的高度，与 view 顶部对齐
        this.showAsDropDown(view, 0, -view.height)

        // Colours are refreshed on every show, because the listener's type may have changed since
        // the popup was last shown.
        updateTextColors()

    }
}
