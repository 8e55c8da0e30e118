package app.learn.exercise.question7

import android.view.View
import androidx.core.widget.NestedScrollView
import com.talraro.huixue.japan.R

/** Scrolls the question to its bottom after a chosen word was added to the sentence. */
class ScrollToEndOnChoose(private val listener: OptionClickListener) : Runnable {
    /**
     * Reaches the fragment through holder and adapter; a null view makes this a no-op.
     */
    override fun run() {
        listener.holder.adapter.fragment.view?.findViewById<NestedScrollView>(R.id.scrollView)?.fullScroll(View.FOCUS_DOWN)
    }
}
