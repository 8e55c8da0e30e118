/*
 * Keeps its own copy of the keywords and adds one extra row after them for clearing the history. A
 * row's position decides both its layout and its clicks. Keyword rows report themselves to
 * onItemClick, or to onItemDelete through the delete button, and the last row reports
 * onClearClick.
 */
package common.lib.app.core.feature.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talraro.huixue.japan.R
import common.lib.app.core.data.history.bean.HistoryBean

/** The search history: one row per keyword (tap to search again, delete it), then "clear all". */
class SearchHistoryAdapter(private val listener: Listener) : RecyclerView.Adapter<SearchHistoryAdapter.Holder>() {
    private val data = ArrayList<HistoryBean>()

    interface Listener {
        fun onItemClick(bean: HistoryBean)
        fun onClearClick()
        fun onItemDelete(bean: HistoryBean)
    }

    fun setData(list: List<HistoryBean>) {
        // Copies the items, so later changes to the caller's list show only after another setData.
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * No keywords gives no rows at all, not even the clear row. Three keywords give 4 rows, with
     * the clear row at position 3.
     */
    override fun getItemCount() = if (data.isEmpty()) 0 else data.size + 1

    /**
     * The layout id doubles as the view type, and onCreateViewHolder inflates it directly.
     */
    override fun getItemViewType(position: Int) =
        if (position < data.size) R.layout.search_history_list_item else R.layout.search_history_list_clear

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        if (position >= data.size) {
            holder.itemView.setOnClickListener { listener.onClearClick() }
            return
        }
        val bean = data[position]
        holder.itemView.findViewById<TextView>(R.id.tv_keyword).text = bean.keyword
        holder.itemView.setOnClickListener { listener.onItemClick(bean) }
        holder.itemView.findViewById<View>(R.id.btn_delete).setOnClickListener { listener.onItemDelete(bean) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)
}
