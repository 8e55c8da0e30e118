package app.learn.exercise.question7

import android.view.View
import androidx.core.widget.NestedScrollView
import com.talraro.huixue.japan.R

/** Scrolls the question to its bottom once the finished sentence is laid out. */
class ScrollToEnd(private val adapter: QuestionType7Fragment.OptionAdapter) : Runnable {
    /**
     * Does nothing once the fragment's view is gone, for example after it was destroyed.
     */
    override fun run() {
        adapter.fragment.view?.findViewById<NestedScrollView>(R.id.scrollView)?.fullScroll(View.FOCUS_DOWN)
    }
}
