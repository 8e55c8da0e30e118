package com.talraro.huixue.japan.common.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/** A LinearLayoutManager whose smooth scroll stops with the target row at the top. */
class LinearLayoutManagerWithSmoothScroller(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            // SNAP_TO_START brings the target's top edge to the list's top, not just into view.
            // Only vertical scrolls use this.
            override fun getVerticalSnapPreference() = SNAP_TO_START
        }
        // A new scroller is made each time; state is not used.
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }
}
