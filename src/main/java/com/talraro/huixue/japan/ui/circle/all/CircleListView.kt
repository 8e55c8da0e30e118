/*
 * Lists circles vertically from its own copy of the given list. Each row shows the circle's name,
 * its description and a join label picked from isJoined. Row taps and join taps go to the single
 * listener set by setOnListener, along with that row's bean; with no listener they do nothing.
 * setData replaces the whole list and redraws every row.
 */
package com.talraro.huixue.japan.ui.circle.all

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.circle.model.CircleBean
import com.talraro.huixue.japan.R

/** The circles of one type, each with a join button. */
class CircleListView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    interface OnCircleListener {
        fun onCircleClick(bean: CircleBean)
        fun onJoinClick(circleBean: CircleBean)
    }

    private var listener: OnCircleListener? = null
    /**
     * Holds the same bean objects as the list passed to setData, so a change made to a bean shows
     * after the next redraw.
     */
    private val circles = ArrayList<CircleBean>()

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = object : Adapter<Holder>() {
            override fun getItemCount() = circles.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                Holder(LayoutInflater.from(parent.context).inflate(R.layout.circle_all_circle_list_item, parent, false))

            override fun onBindViewHolder(holder: Holder, position: Int) {
                val bean = circles[position]
                holder.name.text = bean.name
                holder.desc.text = bean.desc
                holder.join.setText(if (bean.isJoined) R.string.circle_joined else R.string.circle_join)
                // Listeners are set on every bind so that a recycled row reports the bean it now
                // shows, not the one it showed before.
                holder.itemView.setOnClickListener { listener?.onCircleClick(bean) }
                holder.join.setOnClickListener { listener?.onJoinClick(bean) }
            }
        }
    }

    fun setOnListener(listener: OnCircleListener) {
        this.listener = listener
    }

    fun setData(list: List<CircleBean>) {
        circles.clear()
        circles.addAll(list)
        adapter?.notifyDataSetChanged()
    }

    /**
     * The views are looked up once per created row rather than on every bind.
     */
    class Holder(view: View) : ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_name)
        val desc: TextView = view.findViewById(R.id.tv_desc)
        val join: TextView = view.findViewById(R.id.btn_join)
    }
}
