package com.talraro.huixue.japan.ui.circle.image.browse

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager over zoomable pictures: a pinch that ends while paging can leave it with a pointer
 * index that no longer exists, which ViewPager reports by throwing; that touch is dropped.
 */
class PhotoViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    /**
     * Only IllegalArgumentException is swallowed. Returning false means the pager does not take
     * this event, so the picture under the finger keeps the gesture.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = try {
        super.onInterceptTouchEvent(ev)
    } catch (e: IllegalArgumentException) {
        false
    }
}
