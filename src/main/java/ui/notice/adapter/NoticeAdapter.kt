/*
 * Shows TaskReminder notices in a MyRecyclerView list. updateItems wraps each reminder in an Item
 * and either replaces or appends the adapter's items. Each NoticeViewHolder binds one Item's icon,
 * message, time and marker. Row taps go back through the ItemClickListener given to the
 * constructor, which the LoadMoreFooter base also receives.
 */
package ui.notice.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.circle.model.TaskReminder
import app.imageloader.ImageLoader
import app.urls.AppUrls
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.MyRecyclerView

class NoticeAdapter(val onListener: ItemClickListener) :
    MyRecyclerView.LoadMoreFooter(onListener) {

    inner class NoticeViewHolder(itemView: View) : MyRecyclerView.ViewHolder(itemView) {
        private val ivHead = itemView.findViewById<ImageView>(R.id.iv_head)
        private val tvTime = itemView.findViewById<TextView>(R.id.tv_time)
        private val tvContent = itemView.findViewById<TextView>(R.id.tv_content)
        private val tvMsg = itemView.findViewById<View>(R.id.tv_msg)

        init {
            itemView.setOnClickListener {
                val position = this.position()
                // A negative position is dropped before items is indexed, so such a click does
                // nothing.
                if (position < 0) return@setOnClickListener
                val item = items[position] as Item
                onListener.onItemClick(item.noticeBean)
            }
        }

        override fun bind(context: Context, position: Int) {
            super.bind(context, position)
            val item = items[position] as Item
            val noticeItem = item.noticeBean
            // The marker is hidden when status equals status_unRead and shown for any other
            // status.
            tvMsg.visibility =
                if (noticeItem.status == TaskReminder.status_unRead) View.GONE else View.VISIBLE
            // classIcon is turned into an image URL first, with user_head_default passed as the
            // default image.
            ImageLoader.loadImage(
                context, AppUrls.toImageUrl(noticeItem.classIcon),
                ivHead, R.drawable.user_head_default
            )
            tvContent.text = noticeItem.taskmessgeInfo
            tvTime.text = noticeItem.tasktime
        }
    }


    override fun onCreateViewHolder(view: View, itemType: Int): MyRecyclerView.ViewHolder {
        return NoticeViewHolder(view)
    }

    class Item(val noticeBean: TaskReminder) : MyRecyclerView.Item()
    /**
     * Every item uses this same layout, whatever its content.
     */
    override fun getItemLayout(item: MyRecyclerView.Item): Int {
        return R.layout.circle_notice_fragment_list_item
    }

    init {
        // The load-more footer starts hidden.
        showFooter = false
    }

    fun updateItems(list: List<TaskReminder>, isFirst: Boolean) {
        val items = ArrayList<MyRecyclerView.Item>()
        list.forEach { items.add(Item(it)) }
        // When isFirst is true the new items replace the list, and otherwise they go after the
        // current ones. Either way, one notifyDataChanged call follows.
        if (isFirst) {
            replaceItems(items)
        } else {
            addItems(items)
        }
        notifyDataChanged()
    }

    interface ItemClickListener : MyRecyclerView.Callback {
        fun onItemClick(bean: TaskReminder)
    }
}
