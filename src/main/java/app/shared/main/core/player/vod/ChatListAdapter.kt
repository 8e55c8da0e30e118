/*
 * Lists a replay's chat messages page by page. The owner passes each page in through
 * addChatHistory, which appends it and records whether more exist. Binding the last row while more
 * exist clears that flag and asks the listener for the next page number. So each page is requested
 * only once, until the next addChatHistory sets the flag again.
 */
package app.shared.main.core.player.vod

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gensee.entity.ChatMsg
import com.talraro.huixue.japan.R

/** A replay's chat history; reaching its end asks for the next page while there is one. */
class ChatListAdapter(private val onLoadMoreListener: OnLoadMoreListener) : RecyclerView.Adapter<ChatListAdapter.Holder>() {

    interface OnLoadMoreListener {
        fun onLoadMore(page: Int)
    }

    private val messages = ArrayList<ChatMsg>()
    private var page = 1
    private var hasMore = false

    /** Appends the page that came; [hasMore] tells whether another follows. */
    fun addChatHistory(list: List<ChatMsg>, total: Int, hasMore: Boolean) {
        this.hasMore = hasMore
        val start = messages.size
        messages.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    override fun getItemCount() = messages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.gensee_vod_chat_list_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.name.text = messages[position].sender
        holder.content.text = messages[position].content
        // Clearing hasMore before the call stops a rebind of the last row from asking twice.
        // Because page starts at 1, the first request is for page 2.
        if (position == messages.size - 1 && hasMore) {
            hasMore = false
            onLoadMoreListener.onLoadMore(++page)
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_name)
        val content: TextView = view.findViewById(R.id.tv_content)
    }
}
