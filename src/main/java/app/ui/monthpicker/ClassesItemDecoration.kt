package app.ui.monthpicker

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A gap of spacing px before every class but the first. */
class ClassesItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    fun getSpacing() = spacing

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // n classes get n − 1 gaps, matching the room ClassAdapter leaves for spacing.
        if (parent.getChildAdapterPosition(view) > 0) outRect.left = spacing
    }
}
