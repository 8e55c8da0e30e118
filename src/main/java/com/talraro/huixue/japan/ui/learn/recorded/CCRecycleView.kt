/*
 * A self-contained list of a recorded lesson's chat records. It sets up its own layout manager and
 * adapter, and setData replaces the whole list. Each row shows a record's name, time and content.
 */
package com.talraro.huixue.japan.ui.learn.recorded

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.api.LessonApi
import com.talraro.huixue.japan.R

/** The chat records of a recorded lesson. */
class CCRecycleView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private val records = ArrayList<LessonApi.Record>()

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = RecordAdapter()
    }

    fun setData(list: List<LessonApi.Record>) {
        records.clear()
        // The records are copied into this view's own list. Later changes to the caller's list are
        // not shown until setData is called again.
        records.addAll(list)
        // The adapter is nullable on RecyclerView even though init always sets one here.
        adapter?.notifyDataSetChanged()
    }

    private inner class RecordAdapter : Adapter<RecordAdapter.Holder>() {
        inner class Holder(view: View) : ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.tv_name)
            val time: TextView = view.findViewById(R.id.tv_time)
            val content: TextView = view.findViewById(R.id.tv_content)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.layout_cc_recorded_item, parent, false))

        override fun getItemCount() = records.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.name.text = records[position].name
            holder.time.text = records[position].time
            holder.content.text = records[position].content
        }
    }
}
