/*
 * Shows a row of class names sized so that getSpanCount() of them fit across the list's width, and
 * keeps one of them selected. setData replaces the list, selects position 0 and reports that
 * class; an empty list reports nothing. A tap selects the tapped row, rebinds every row so the
 * selected state moves, and reports the row's id.
 */
package app.ui.monthpicker

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.request.ClassData
import com.talraro.huixue.japan.R

/** A row of the user's classes, getSpanCount() of them across; the picked one is marked. */
class ClassAdapter(private val listener: Listener) : RecyclerView.Adapter<ClassAdapter.Holder>() {

    interface Listener {
        fun onClassSelected(classId: Int)

        /** The gap between two classes, px. */
        fun getSpacing(): Int

        fun getSpanCount(): Int
    }

    private val data = ArrayList<ClassData.ClassEntry>()
    private var selected = 0

    /** Shows the classes and picks the first. */
    fun setData(list: List<ClassData.ClassEntry>) {
        data.clear()
        data.addAll(list)
        selected = 0
        notifyDataSetChanged()
        data.firstOrNull()?.let { listener.onClassSelected(it.id) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.classes_sign_in_record_class_item, parent, false)
        // Each cell gets an equal share of the width left after the gaps. For a 1000 px parent, 3
        // across and 20 px spacing, that is (1000 - 20 * 2) / 3 = 320 px.
        view.layoutParams.width = (parent.width - listener.getSpacing() * (listener.getSpanCount() - 1)) / listener.getSpanCount()
        return Holder(view as TextView)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = data[position].name
        holder.text.isSelected = position == selected
    }

    override fun getItemCount() = data.size

    inner class Holder(val text: TextView) : RecyclerView.ViewHolder(text) {
        init {
            text.setOnClickListener {
                selected = adapterPosition
                notifyDataSetChanged()
                listener.onClassSelected(data[selected].id)
            }
        }
    }
}
