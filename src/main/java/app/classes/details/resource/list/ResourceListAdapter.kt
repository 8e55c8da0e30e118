/*
 * Shows a paged list of resources in a RecyclerView, mixing resource rows with one footer entry
 * that tracks load-more state, or one placeholder entry when the list is empty. updateItems wraps
 * each bean in an Item and either appends a page or replaces everything, then adds the footer or
 * placeholder and refreshes the whole list. Each entry's class picks a layout id, which
 * getItemViewType returns and onCreateViewHolder uses both to inflate and to choose the holder.
 * The footer asks the listener for the next page whenever it binds in Loading state, and
 * setMoreFailed switches it to Failed so that a tap retries.
 */
package app.classes.details.resource.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.request.resource.ResourceBean
import app.imageloader.ImageLoader
import com.talraro.huixue.japan.R

class ResourceListAdapter(
    val onListener: OnResourceActionListener
) : RecyclerView.Adapter<ResourceListAdapter.BaseViewHolder>() {

    /**
     * Layout ids double as view types, so onCreateViewHolder can inflate viewType directly.
     */
    private val layout_item: Int = R.layout.classes_details_resource_list_item
    private val layout_more: Int = R.layout.classes_details_resource_list_more
    private val layout_empty: Int = R.layout.classes_details_resource_list_item_empty
    private val data: ArrayList<ListItem> = ArrayList()
    /**
     * One footer and one placeholder are reused, and because ListItem does not override equals,
     * indexOf and remove find them by identity.
     */
    private val emptyItem: EmptyItem = EmptyItem()
    private val moreItem: LoadMoreItem = LoadMoreItem()
    var currentPage: Int = 0

    /**
     * Marks the footer Failed and rebinds it, so it shows the failed view and a tap requests the
     * page again.
     */
    fun setMoreFailed() {
        moreItem.layoutState = LoadMoreItem.LoadState.Failed
        notifyItemChanged(data.indexOf(moreItem))
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            layout_item -> {
                ResourceViewHolder(view)
            }
            layout_more -> {
                LoadMoreViewHolder(view)
            }
            layout_empty -> {
                EmptyViewHolder(view)
            }
            else -> BaseViewHolder(view)
        }
    }

    /**
     * With isAdd, the footer is taken off, the page is appended and the footer is re-added only if
     * the page had items. For example, data [A, B, footer] with page [C] becomes [A, B, C,
     * footer], while an empty page leaves [A, B], which ends paging. Without isAdd, the list is
     * replaced by the items plus a footer, or by the placeholder alone if there are none.
     */
    fun updateItems(
        list: List<ResourceBean>,
        isAdd: Boolean
    ) {

        val converted = ArrayList<ListItem>()
        list.forEach {
            converted.add(Item(it))
        }

        if (isAdd) {
            data.remove(moreItem)
            data.addAll(converted)
            if (converted.size > 0) {
                // The footer is reset to Loading so that binding it triggers the next request.
                moreItem.layoutState = LoadMoreItem.LoadState.Loading
                data.add(moreItem)
            }
        } else {
            data.clear()
            data.addAll(converted)
            if (data.size > 0) {
                moreItem.layoutState = LoadMoreItem.LoadState.Loading
                data.add(moreItem)
            } else {
                // The hint is read from the listener only when a replace leaves no items.
                emptyItem.text = onListener.getEmptyHint()
                data.add(emptyItem)
            }
        }
        // A full refresh is used because the footer and the placeholder can move or vanish along
        // with the rows.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            data[position] is Item -> {
                layout_item
            }
            data[position] is LoadMoreItem -> {
                layout_more
            }
            data[position] is EmptyItem -> {
                layout_empty
            }
            else -> super.getItemViewType(position)
        }
    }

    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        open fun bind(position: Int) {

        }
    }

    inner class ResourceViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val tv_name = itemView.findViewById<TextView>(R.id.tv_name)
        private val iv_icon = itemView.findViewById<ImageView>(R.id.icon)
        private val tv_size = itemView.findViewById<TextView>(R.id.tv_size)
        private val tv_time = itemView.findViewById<TextView>(R.id.tv_time)

        init {
            itemView.setOnClickListener {
                // getOrNull and the safe cast ignore taps when adapterPosition is NO_POSITION or
                // no longer points at a resource row.
                val item = data.getOrNull(adapterPosition) as? Item ?: return@setOnClickListener
                onListener.onItemClick(item.bean, itemView)
            }
        }

        override fun bind(position: Int) {
            val context = itemView.context
            val item = data[position] as Item

            tv_name.text = item.bean.name
            ImageLoader.loadFromContext(context, item.bean.url, iv_icon)
            tv_size.text = item.bean.size
            tv_time.text = item.bean.time
        }
    }

    inner class LoadMoreViewHolder(itemView: View) :
        BaseViewHolder(itemView) {
        private val loading = itemView.findViewById<View>(R.id.loading)
        private val failed = itemView.findViewById<View>(R.id.failed)
        private val notMore = itemView.findViewById<View>(R.id.notMore)

        init {
            itemView.setOnClickListener {
                val item = data[adapterPosition]

                if (item is LoadMoreItem) {
                    // Only a Failed footer reacts to taps. It flips to Loading before rebinding so
                    // the spinner shows.
                    if (item.layoutState == LoadMoreItem.LoadState.Failed) {
                        item.layoutState = LoadMoreItem.LoadState.Loading
                        onListener.onLoadMore()
                        notifyItemChanged(adapterPosition)
                    }
                }
            }
        }

        override fun bind(position: Int) {
            super.bind(position)
            val item = data[position]
            if (item is LoadMoreItem) {
                // All three views are hidden first, so exactly the one matching the current state
                // is shown.
                failed.visibility = View.GONE
                loading.visibility = View.GONE
                notMore.visibility = View.GONE
                when (item.layoutState) {
                    LoadMoreItem.LoadState.Loading -> {
                        loading.visibility = View.VISIBLE
                    }
                    LoadMoreItem.LoadState.Failed -> {
                        failed.visibility = View.VISIBLE
                    }
                    LoadMoreItem.LoadState.NotMore -> {
                        notMore.visibility = View.VISIBLE
                    }
                }

                // showing the footer in loading state requests the next page
                if (item.layoutState == LoadMoreItem.LoadState.Loading) {
                    onListener.onLoadMore()
                }
            }
        }
    }

    inner class EmptyViewHolder(itemView: View) :
        BaseViewHolder(itemView) {
        private val tv_empty_hint = itemView.findViewById<TextView>(R.id.tv_empty_hint)

        override fun bind(position: Int) {
            val item = data[position]
            if (item is EmptyItem) {
                // Falls back to a fixed string when the listener supplied an empty hint.
                tv_empty_hint.text = if (item.text.isNotEmpty()) item.text else "\u6ca1\u6709\u6253\u5361\u4efb\u52a1"
            }
        }
    }

    open class ListItem

    class Item(val bean: ResourceBean) : ListItem()

    class LoadMoreItem : ListItem() {
        enum class LoadState {
            Loading, Failed, NotMore
        }

        /**
         * A new footer starts in Loading.
         */
        var layoutState: LoadState = LoadState.Loading
    }

    class EmptyItem : ListItem() {
        var text: String = ""
    }

    /**
     * The adapter calls onLoadMore when the footer binds in Loading state or is tapped after a
     * failure, and onItemClick with the row's bean and view.
     */
    interface OnResourceActionListener {
        fun onLoadMore()
        fun onItemClick(bean: ResourceBean, v: View)
        fun getEmptyHint(): String
    }
}
