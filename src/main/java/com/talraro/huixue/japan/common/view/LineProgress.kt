package com.talraro.huixue.japan.common.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A flat bar: the filled share ([progress], 0..1) in one colour over the rest in another. */
class LineProgress(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var progressColor = Color.BLUE
    private var progressBackgroundColor = Color.LTGRAY
    private var animator: ValueAnimator? = null

    var progress = 0f
        private set

    fun setProgressColor(color: Int) {
        progressColor = color
        invalidate()
    }

    fun setProgressBackgroundColor(color: Int) {
        progressBackgroundColor = color
        invalidate()
    }

    fun setProgress(progress: Float, animate: Boolean = true) {
        // Stops a running animation, so two animators never write progress at once.
        animator?.cancel()
        if (!animate) {
            this.progress = progress
            invalidate()
            return
        }
        // Starts from the value drawn now, so a change mid-animation continues from where the bar
        // is.
        animator = ValueAnimator.ofFloat(this.progress, progress).apply {
            addUpdateListener {
                this@LineProgress.progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = progressBackgroundColor
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        paint.color = progressColor
        // e.g. width 200 px and progress 0.25 fill 0 to 50 px; the rest keeps the background
        // colour.
        canvas.drawRect(0f, 0f, width * progress, height.toFloat(), paint)
    }
}
