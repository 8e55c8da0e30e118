/*
 * Splits the view's height into equal cells, one per letter, draws each letter centred in its
 * cell, and maps a touch's y to a cell index. The listener is called only when the index changes.
 * current remembers the last index reported and is reset when the gesture ends, so touching the
 * same letter again reports it again. setString replaces the letters and redraws.
 */
package com.talraro.huixue.japan.ui.circle.my

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/** A vertical bar of index letters; touching or sliding over it reports the letter under the finger. */
class LetterSideBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface OnTouchingLetterChangedListener {
        fun onTouchingLetterChanged(index: Int, letter: String?)
    }

    private var letters: List<String> = emptyList()
    private var listener: OnTouchingLetterChangedListener? = null
    /**
     * -1 means no letter is being held.
     */
    private var current = -1
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF666666.toInt()
        textAlign = Paint.Align.CENTER
        // 12 sp converted to pixels, so the letters grow with the user's font scale.
        textSize = 12 * resources.displayMetrics.scaledDensity
    }

    fun setString(letters: List<String>) {
        this.letters = letters
        invalidate()
    }

    fun setOnTouchingLetterChangedListener(listener: OnTouchingLetterChangedListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (letters.isEmpty()) return
        // e.g. 26 letters over 520 px gives 20 px cells.
        val cell = height.toFloat() / letters.size
        letters.forEachIndexed { i, letter ->
            canvas.drawText(letter, width / 2f, cell * i + (cell + paint.textSize) / 2, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (letters.isEmpty()) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // The index is the fraction of the height times the letter count. y = 250 of 520
                // with 26 letters gives 12.5, which becomes 12. coerceIn clamps a finger dragged
                // above or below the bar to the first or last letter.
                val i = (event.y / height * letters.size).toInt().coerceIn(0, letters.size - 1)
                if (i != current) {
                    current = i
                    listener?.onTouchingLetterChanged(i, letters[i])
                }
            }
            else -> current = -1
        }
        // Every event is consumed while letters exist, so the view keeps getting the MOVE events
        // of a drag.
        return true
    }
}
