/*
 * Scales ViewPager pages from 0.8 when they are one page away or more, up to 1.0 at the centre.
 */
package com.talraro.huixue.japan.ui.learn.exercise.unit

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/**
 * 放大功能
 */
class ScalePageTransformer : ViewPager.PageTransformer {
    private val minScale = 0.8f
    private val maxScale = 1.0f
    override fun transformPage(page: View, position: Float) {
        if (position < -1 || position > 1) {
            // [-Infinity,-1)
            // (1,+Infinity]
            page.scaleX = minScale
            page.scaleY = minScale
        } else {
            // abs(abs(p)-1) is 1 at p=0 and 0 at p=±1, so p=0.5 gives 0.8+0.2*0.5=0.9.
            val scaleFactor: Float = minScale + (maxScale - minScale) * abs(abs(position) - 1)
            page.scaleX = scaleFactor
            page.scaleY = scaleFactor
        }
    }
}
