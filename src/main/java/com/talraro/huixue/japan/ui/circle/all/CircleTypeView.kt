/*
 * A horizontal row of type tabs. selected holds the index of the highlighted tab, and every change
 * to it goes through select, which redraws all tabs and reports the type to the listener. setData
 * replaces the types, then selects by id or keeps the old index within range. The listener
 * therefore fires on every setData that gets a non-empty list.
 */
package com.talraro.huixue.japan.ui.circle.all

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.request.CircleTypesRequest
import com.talraro.huixue.japan.R

/** The row of circle types; the selected one is highlighted and handed to the listener. */
class CircleTypeView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    interface OnTypeListener {
        fun onTypeSelected(circleType: CircleTypesRequest.CircleType)
    }

    private var listener: OnTypeListener? = null
    private val types = ArrayList<CircleTypesRequest.CircleType>()
    /**
     * An index into types, not an id; it is kept across setData calls.
     */
    private var selected = 0

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        adapter = object : Adapter<ViewHolder>() {
            override fun getItemCount() = types.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.circle_all_type_list_item, parent, false)
            ) {}

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val text = holder.itemView as TextView
                text.text = types[position].name
                text.isSelected = position == selected
                // adapterPosition is read at click time, so a moved row reports where it is now. A
                // row that is no longer in the adapter gives -1, which select ignores.
                text.setOnClickListener { select(holder.adapterPosition) }
            }
        }
    }

    fun setOnListener(listener: OnTypeListener) {
        this.listener = listener
    }

    /** Shows the types and selects the one with id [typeId] (0: keeps the current tab). */
    fun setData(list: List<CircleTypesRequest.CircleType>, typeId: Int) {
        types.clear()
        types.addAll(list)
        val index = list.indexOfFirst { it.id == typeId }
        // Example: with the old selection at index 4 and 3 new types, none with typeId, index 2 is
        // chosen. With an empty list the index becomes -1, and nothing is selected or reported.
        select(if (index >= 0) index else selected.coerceAtMost(list.size - 1))
    }

    /** Marks the circle joined or left in every type that lists it. */
    fun updateCircleFollow(circleId: Int, isJoined: Boolean) {
        // Changes the beans in place only. No redraw or listener call happens here.
        types.forEach { type -> type.circles.filter { it.id == circleId }.forEach { it.isJoined = isJoined } }
    }

    private fun select(position: Int) {
        // Guards against the -1 from an empty setData and from a row whose position is gone.
        if (position < 0) return
        selected = position
        adapter?.notifyDataSetChanged()
        listener?.onTypeSelected(types[position])
    }
}
