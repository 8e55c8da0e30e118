package com.talraro.huixue.japan.common.media.camera

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/** The shoot button: a tap is a click; with [isLongPress] on, holding it starts a long press that ends on release. */
class StartButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var isLongPress = true
    private var onEventListener: OnEventListener? = null
    private var pressing = false
    /**
     * pressing only turns true if the finger is still down after the long-press timeout.
     */
    private val longPressStart = Runnable {
        pressing = true
        onEventListener?.onLongPressStart()
    }

    interface OnEventListener {
        fun onClick()
        fun onLongPressStart()
        fun onLongPressEnd()
    }

    fun setOnEventListener(listener: OnEventListener) {
        onEventListener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // With isLongPress off, nothing is posted and every release is a click.
            MotionEvent.ACTION_DOWN -> if (isLongPress) postDelayed(longPressStart, ViewConfiguration.getLongPressTimeout().toLong())
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Removing the pending start keeps a short tap from ever starting a long press.
                removeCallbacks(longPressStart)
                if (pressing) {
                    pressing = false
                    onEventListener?.onLongPressEnd()
                } else if (event.actionMasked == MotionEvent.ACTION_UP) {
                    onEventListener?.onClick()
                }
            }
        }
        // Consumes every event, so UP and CANCEL still arrive after DOWN.
        return true
    }
}
