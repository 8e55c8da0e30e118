/*
 * Shows a row of four filter buttons, reports the tag of the tapped one to onListener, and marks
 * that button as selected. Each click handler first notifies the listener and then calls
 * setSelect. setSelect resets all four buttons to the grey text colour and the normal background,
 * then paints only the tapped one blue with the selected background. The init block inflates the
 * layout into this FrameLayout, wires up the handlers and selects btn_all without notifying
 * anyone, so no listener hears about the starting state.
 */
package com.talraro.huixue.japan.ui.circle.classes.posts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.talraro.huixue.japan.R

class FilterPostView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {


    /**
     * This is assigned by the host after construction; while it is null, taps still move the
     * highlight but report nothing.
     */
    var onListener: OnFilterListener? = null

    init {
        inflate(context, R.layout.class_filter_post_view, this)

        findViewById<TextView>(R.id.btn_all).apply {
            this.setOnClickListener {
                // btn_all reports an empty tag rather than a label of its own.
                onListener?.onFilterSelected("")
                setSelect(this)
            }
        }

        findViewById<TextView>(R.id.btn_zaodu).apply {
            this.setOnClickListener {
                // The other three buttons each send a fixed tag string, so a listener that
                // compares tags has to use these exact strings.
                onListener?.onFilterSelected("早读")
                setSelect(this)
            }
        }

        findViewById<TextView>(R.id.btn_fangun).apply {
            this.setOnClickListener {
                onListener?.onFilterSelected("翻滚")
                setSelect(this)
            }
        }

        findViewById<TextView>(R.id.btn_zuoye).apply {
            this.setOnClickListener {
                onListener?.onFilterSelected("作业")
                setSelect(this)
            }
        }

        setSelect(findViewById<TextView>(R.id.btn_all))
    }


    private fun setSelect(view: View) {
        // The colours are ARGB literals written as Long and converted with toInt; the leading FF
        // byte keeps them fully opaque.
        val normalCol = 0xFF777777.toInt()
        val selectedCol = 0xFF307CFF.toInt()

        // Every button is reset first, so the previously selected one loses its highlight no
        // matter which button was tapped.
        findViewById<TextView>(R.id.btn_all).apply {
            setTextColor(normalCol)
        }
        findViewById<TextView>(R.id.btn_zaodu).apply {
            setTextColor(normalCol)
        }

        findViewById<TextView>(R.id.btn_fangun).apply {
            setTextColor(normalCol)
        }

        findViewById<TextView>(R.id.btn_zuoye).apply {
            setTextColor(normalCol)
        }


        findViewById<TextView>(R.id.btn_all).apply {
            this.setBackgroundResource(R.drawable.class_filter_post_view_item_normal)
        }
        findViewById<TextView>(R.id.btn_zaodu).apply {
            this.setBackgroundResource(R.drawable.class_filter_post_view_item_normal)
        }
        findViewById<TextView>(R.id.btn_fangun).apply {
            this.setBackgroundResource(R.drawable.class_filter_post_view_item_normal)
        }
        findViewById<TextView>(R.id.btn_zuoye).apply {
            this.setBackgroundResource(R.drawable.class_filter_post_view_item_normal)
        }


        // Matching compares view equality against the four buttons found by id; a view that is
        // none of them leaves every button in the normal state. Inside view.apply, findViewById
        // searches from the tapped view itself, which returns that same TextView through its own
        // id.
        if (view == findViewById<TextView>(R.id.btn_all)) {
            view.apply {
                findViewById<TextView>(R.id.btn_all).apply {
                    setTextColor(selectedCol)
                }
                setBackgroundResource(R.drawable.class_filter_post_view_item_selected)
            }
        } else if (view == findViewById<TextView>(R.id.btn_zaodu)) {
            view.apply {
                findViewById<TextView>(R.id.btn_zaodu).apply {
                    setTextColor(selectedCol)
                }
                setBackgroundResource(R.drawable.class_filter_post_view_item_selected)
            }
        } else if (view == findViewById<TextView>(R.id.btn_fangun)) {
            view.apply {
                findViewById<TextView>(R.id.btn_fangun).apply {
                    setTextColor(selectedCol)
                }
                setBackgroundResource(R.drawable.class_filter_post_view_item_selected)
            }
        } else if (view == findViewById<TextView>(R.id.btn_zuoye)) {
            view.apply {
                findViewById<TextView>(R.id.btn_zuoye).apply {
                    setTextColor(selectedCol)
                }
                setBackgroundResource(R.drawable.class_filter_post_view_item_selected)
            }
        }
    }


    /**
     * The host implements this interface to receive the tag string of each tap, delivered before
     * the highlight changes.
     */
    interface OnFilterListener {
        fun onFilterSelected(tag:String)
    }
}
