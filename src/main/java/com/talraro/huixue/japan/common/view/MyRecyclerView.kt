package com.talraro.huixue.japan.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talraro.huixue.japan.R

/** A RecyclerView whose adapters bind lists of [Item]s; [LoadMoreFooter] pages with a footer row. */
class MyRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    open class Item

    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        open fun bind(context: Context, position: Int) {}
        /**
         * NO_POSITION (-1) while the row is removed or waiting for layout.
         */
        fun position() = adapterPosition
    }

    interface Callback

    interface Listener : Callback {
        fun onLoadMore()
    }

    /** Rows of [Item]s; an item's view type is its layout. */
    abstract class Adapter(protected val callback: Callback) : RecyclerView.Adapter<ViewHolder>() {
        private val list = ArrayList<Item>()
        /**
         * A read-only view of the same list, so it changes whenever items are set or added.
         */
        val items: List<Item> get() = list

        /**
         * Neither setItems nor addItems notifies; callers call notifyDataChanged afterwards.
         */
        open fun setItems(items: List<Item>) {
            list.clear()
            list.addAll(items)
        }

        open fun addItems(items: List<Item>) {
            list.addAll(items)
        }

        fun replaceItems(items: List<Item>) = setItems(items)
        fun appendItems(items: List<Item>) = addItems(items)
        fun notifyDataChanged() = notifyDataSetChanged()

        /** The layout of an item's row. */
        open fun getItemViewType(item: Item): Int = 0

        open fun onCreateViewHolder(view: View, layout: Int): ViewHolder = ViewHolder(view)

        /**
         * The view type is the layout id, so onCreateViewHolder receives the layout to inflate.
         */
        override fun getItemViewType(position: Int) = getItemViewType(list[position])

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            onCreateViewHolder(inflate(parent, viewType), viewType)

        override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(holder.itemView.context, position)

        override fun getItemCount() = list.size

        protected fun inflate(parent: ViewGroup, layout: Int): View =
            if (layout == 0) View(parent.context) else LayoutInflater.from(parent.context).inflate(layout, parent, false)
    }

    /**
     * Items followed by a footer that asks a [Listener] for the next page when it shows, says
     * "no more" once a page comes back empty (if [isShowNotMore]), and offers a retry after
     * [showError]. With no items, [layout_empty] (if set) is shown instead.
     */
    abstract class LoadMoreFooter(callback: Callback) : Adapter(callback) {
        private val footerLayout = R.layout.my_recycler_view_footer
        /**
         * Set when an appended page is empty, and cleared by setItems.
         */
        private var reachedEnd = false
        private var error = false

        var showFooter = true
        open var isShowNotMore: Boolean = true
        open val layout_empty: Int = 0

        abstract fun getItemLayout(item: Item): Int

        open fun createViewHolder(view: View, layout: Int): ViewHolder = ViewHolder(view)

        override fun onCreateViewHolder(view: View, layout: Int): ViewHolder = createViewHolder(view, layout)

        override fun setItems(items: List<Item>) {
            super.setItems(items)
            // A new list starts paging again, with no end or error shown.
            reachedEnd = false
            error = false
        }

        override fun addItems(items: List<Item>) {
            super.addItems(items)
            // Only the latest page decides: an empty page ends paging, and a non-empty one opens
            // it again.
            reachedEnd = items.isEmpty()
            error = false
        }

        /** The last page failed: the footer offers a retry. */
        fun showError() {
            error = true
            notifyDataSetChanged()
        }

        /**
         * The empty row shows only if a layout is given. Otherwise an empty list has no rows and
         * no footer.
         */
        private val showEmpty get() = items.isEmpty() && layout_empty != 0

        /**
         * e.g. 20 items give 21 rows with the footer. With no items, there is no footer, so an
         * empty first page never asks for more.
         */
        override fun getItemCount() = when {
            showEmpty -> 1
            showFooter && items.isNotEmpty() -> items.size + 1
            else -> items.size
        }

        override fun getItemViewType(position: Int) = when {
            showEmpty -> layout_empty
            // The row at position items.size is the footer.
            position >= items.size -> footerLayout
            else -> getItemLayout(items[position])
        }

        /**
         * The footer's layout id is reserved: an item using that layout would get a FooterHolder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            if (viewType == footerLayout) FooterHolder(inflate(parent, viewType))
            else onCreateViewHolder(inflate(parent, viewType), viewType)

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The empty row goes to bind directly, because there is no item at its position.
            if (holder is FooterHolder || showEmpty) holder.bind(holder.itemView.context, position)
            else super.onBindViewHolder(holder, position)
        }

        private inner class FooterHolder(view: View) : ViewHolder(view) {
            private val text = view.findViewById<TextView>(R.id.tv_footer)

            override fun bind(context: Context, position: Int) {
                // At the end with isShowNotMore off, the footer keeps its space but is not drawn.
                itemView.visibility = if (reachedEnd && !isShowNotMore) View.INVISIBLE else View.VISIBLE
                // Cleared on each bind, so a recycled footer does not keep the retry click.
                itemView.setOnClickListener(null)
                when {
                    error -> {
                        text.setText(R.string.list_load_error)
                        // Clearing the error and binding again shows "loading" before the retry
                        // asks for the page.
                        itemView.setOnClickListener { error = false; bind(context, position); (callback as? Listener)?.onLoadMore() }
                    }
                    reachedEnd -> text.setText(R.string.list_no_more)
                    else -> {
                        text.setText(R.string.loading)
                        // Posted, not called during bind, so the listener can change the adapter
                        // outside the layout pass. Each bind in this state asks for the next page
                        // again. Callbacks that are not a Listener never page.
                        itemView.post { (callback as? Listener)?.onLoadMore() }
                    }
                }
            }
        }
    }
}
