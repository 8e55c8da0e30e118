/*
 * A horizontal scroll view whose tab row follows a ViewPager's scrolling: as a page moves, the
 * inner listener sets each TabItemView's progress, eases the content frame's width and left margin
 * from the current tab toward the next, and scrolls the row to keep that blend centered. All three
 * effects are linear blends driven by the same positionOffset.
 */
package app.carousel

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager

class Carousel @JvmOverloads constructor(
   context: Context, attributeSet: AttributeSet? = null
) : HorizontalScrollView(context, attributeSet) {

   private val contentFrame: ContentFrame by lazy {
      ContentFrame(context)
   }

   private val container: LinearLayout by lazy {
      LinearLayout(context).apply {
         gravity = Gravity.CENTER_VERTICAL
         orientation = LinearLayout.HORIZONTAL
         layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      }
   }

   private inner class PageChangeListener : ViewPager.OnPageChangeListener {
      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
         // With no children, getChildAt would return null and the non-null View below would throw.
         if (container.childCount <= 0) {
            return
         }
         val currentView: View = container.getChildAt(position)
         // On the last tab the next view falls back to the current one, so every blend stays fixed
         // at that tab.
         val nextView: View = if (position < container.childCount - 1) {
            container.getChildAt(position + 1)
         } else {
            currentView
         }
         val currentWidth = currentView.width
         val currentLeft = currentView.left
         val nextWidth = nextView.width
         val nextLeft = nextView.left
         for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            if (child is TabItemView) {
               when (child) {
                  // On the last tab currentView equals nextView, so this first branch wins.
                  currentView -> child.setScrollProgress(positionOffset, false)
                  nextView -> child.setScrollProgress(positionOffset, true)
                  else -> child.setScrollProgress(1.0f, false)
               }
            }
         }
         // Interpolate the frame's width and margin between the current and the next tab
         val params = contentFrame.layoutParams as FrameLayout.LayoutParams
         val startWidth = currentWidth - contentFrame.space * 2.0f
         // With current width 100, next width 200, space 10 and offset 0.5, the width goes from 80
         // toward 180 and lands at 130.
         params.width = (startWidth + (nextWidth - contentFrame.space * 2.0f - startWidth) * positionOffset).toInt()
         val startLeft = contentFrame.space + currentLeft
         params.leftMargin = (startLeft + (contentFrame.space + nextLeft - startLeft) * positionOffset).toInt()
         contentFrame.layoutParams = params
         // Keep the selected tab centered while scrolling
         val startScroll = currentLeft - (width - currentWidth) / 2.0f
         val endScroll = nextLeft - (width - nextWidth) / 2.0f
         smoothScrollTo((startScroll + (endScroll - startScroll) * positionOffset).toInt(), 0)
      }

      override fun onPageScrollStateChanged(state: Int) {}

      override fun onPageSelected(position: Int) {}
   }
}
