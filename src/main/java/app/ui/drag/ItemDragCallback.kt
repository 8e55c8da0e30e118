/*
 * Lets the user drag RecyclerView items to reorder them, changing the shared list in place. onMove
 * moves the dragged element through the list and tells the adapter. onSelectedChanged enlarges the
 * row while it is held, and clearView shrinks it back and refreshes the adapter. getMovementFlags
 * allows four drag directions in a grid and only up or down otherwise, with swiping turned off.
 */
package app.ui.drag

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections

class ItemDragCallback(data: List<Any>) : ItemTouchHelper.Callback() {
    // Shares the caller's list, so moves are reflected in the adapter's data
    private val items: List<Any> = data

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val fromPosition = viewHolder.adapterPosition
        val toPosition = target.adapterPosition
        // Adjacent swaps move one element and keep the others in order: on [A,B,C,D], moving 1 to
        // 3 swaps (1,2) then (2,3), which gives [A,C,D,B].
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                // Collections.swap needs a list that can be changed at runtime, so the caller must
                // pass a mutable list.
                Collections.swap(items, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(items, i, i - 1)
            }
        }
        // The move is reported after the data has changed, so the adapter sees the new order.
        recyclerView.adapter?.notifyItemMoved(fromPosition, toPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // On idle the view holder is null, so the scale-up only happens when a drag starts.
            viewHolder?.itemView?.scaleX = 1.1f;
            viewHolder?.itemView?.scaleY = 1.1f;
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        viewHolder.itemView.scaleX = 1.0f;
        viewHolder.itemView.scaleY = 1.0f;
        // After the drop, the whole list is rebound from the reordered data.
        recyclerView.adapter?.notifyDataSetChanged()
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlags = if (recyclerView.layoutManager is GridLayoutManager) {
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        } else {
            //两方向
            ItemTouchHelper.UP or ItemTouchHelper.DOWN
        }
        // No swipe directions, so rows can be dragged but not swiped away.
        val swipeFlags = 0
        return makeMovementFlags(dragFlags, swipeFlags)
    }
}
