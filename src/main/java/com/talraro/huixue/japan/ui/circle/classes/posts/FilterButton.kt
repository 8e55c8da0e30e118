/*
 * A text view that shows the current filter type, with "" shown as the all label; a tap opens a
 * FilterPopup below it. The popup reads the current type through the listener. On a pick it
 * closes, updates this text and reports the pick.
 */
package com.talraro.huixue.japan.ui.circle.classes.posts

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.ui.circle.classes.details.filter.FilterPopup
import com.talraro.huixue.japan.R

/** Shows the type a list is filtered by; a tap picks another from a [FilterPopup]. */
class FilterButton(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    interface Listener {
        fun getType(): String
        fun onTypeSelected(type: String)
    }

    private var listener: Listener? = null

    private val popup: FilterPopup by lazy {
        FilterPopup(context, object : FilterPopup.OnFilterListener {
            // Read each time the popup asks, so it follows the listener's current value; with no
            // listener it is "".
            override val type: String get() = listener?.getType() ?: ""

            override fun onFilterSelected(text: String) {
                // popup refers to itself here. The lazy value is already set by the time the popup
                // can call back.
                popup.dismiss()
                showType(text)
                listener?.onTypeSelected(text)
            }
        })
    }

    init {
        showType("")
        setOnClickListener { popup.showBelow(this) }
    }

    fun setOnListener(listener: Listener) {
        this.listener = listener
    }

    private fun showType(type: String) {
        text = type.ifEmpty { context.getString(R.string.class_filter_all) }
    }
}
