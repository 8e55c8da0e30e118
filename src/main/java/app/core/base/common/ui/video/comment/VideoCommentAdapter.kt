/*
 * Flattens comment pages into rows, each comment followed by its replies, and adds a footer whose
 * binding drives paging. Loading happens outside the adapter through onInit and onLoadMore, which
 * receive the adapter itself. State leaves LOADING only through refreshItems with a server page,
 * addItems or showLoadError.
 */
package app.core.base.common.ui.video.comment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.base.common.api.lesson.CommentListRequest.Comment
import app.imageloader.ImageLoader
import com.talraro.huixue.japan.R

/**
 * A video's comments, each followed by its replies, then a footer. Pages are numbered from the
 * initial key; when the footer comes into view the next page is asked for, and an empty page ends
 * the list. After a failed load the footer retries when tapped.
 */
class VideoCommentAdapter(
    private val onCommentClick: (commentId: Int, userId: Int, nickName: String) -> Unit,
    private val onReplyClick: (id: Int, userId: Int, nickName: String, commentId: Int) -> Unit,
    private val onInit: (initKey: Int, isLoadCache: Boolean, adapter: VideoCommentAdapter) -> Unit,
    private val onLoadMore: (nextKey: Int, adapter: VideoCommentAdapter) -> Unit,
    private val initKey: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** A row: a comment, or a reply under the comment [parent]. */
    class Item(val comment: Comment, val parent: Comment?)

    /**
     * Row i maps to items[i], and the footer sits at position items.size.
     */
    private val items = ArrayList<Item>()
    /**
     * Replaced by the key of each server page, and it is the key the next onLoadMore receives.
     */
    private var nextKey = initKey
    /**
     * Starting in LOADING means binding the footer requests nothing until a first server page
     * arrives.
     */
    private var state = LOADING
    /** Whether a page came from the server (not only the cache). */
    private var loaded = false

    /**
     * The bounds check makes the footer position return false instead of indexing past the list.
     */
    fun isSectionHeader(position: Int) = position < items.size && items[position].parent == null

    /**
     * Comments A (replies a1, a2) and B become rows A, a1, a2, B, with a1 and a2 pointing to A.
     * Only one level of replies is flattened.
     */
    fun toItems(list: List<Comment>): List<Item> = list.flatMap { comment -> listOf(Item(comment, null)) + comment.replies.map { Item(it, comment) } }

    /** Replaces the list with a first page; a page from the cache leaves the list still loading. */
    fun refreshItems(items: List<Item>, nextKey: Int, isCache: Boolean) {
        this.items.clear()
        this.items.addAll(items)
        // A cached page changes only the rows; nextKey, state and loaded stay as they were.
        if (!isCache) pageLoaded(items, nextKey)
        notifyDataSetChanged()
    }

    /**
     * Appends a server page and moves paging on with its key.
     */
    fun addItems(items: List<Item>, nextKey: Int) {
        this.items.addAll(items)
        pageLoaded(items, nextKey)
        notifyDataSetChanged()
    }

    fun showLoadError() {
        state = ERROR
        // Only the footer row is redrawn, and its bind then shows the error text and enables
        // retry.
        notifyItemChanged(items.size)
    }

    private fun pageLoaded(page: List<Item>, nextKey: Int) {
        loaded = true
        this.nextKey = nextKey
        // Only an empty page ends paging. A short page of, say, 5 rows still leaves MORE, so one
        // more request is made and its empty result sets END.
        state = if (page.isEmpty()) END else MORE
    }

    /**
     * The extra row is the footer.
     */
    override fun getItemCount() = items.size + 1

    override fun getItemViewType(position: Int) = when {
        position == items.size -> R.layout.video_comment_list_footer
        // Rows with a parent are replies and use the reply layout.
        items[position].parent == null -> R.layout.video_comment_list_item_comment
        else -> R.layout.video_comment_list_item_reply
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        if (position == items.size) {
            bindFooter(view)
            return
        }
        val item = items[position]
        val comment = item.comment
        val parent = item.parent
        if (parent == null) {
            ImageLoader.loadFromView(view, comment.avatar, view.findViewById<ImageView>(R.id.iv_avatar))
            view.findViewById<TextView>(R.id.tv_name).text = comment.nickName
            view.findViewById<TextView>(R.id.tv_time).text = comment.time
            view.findViewById<TextView>(R.id.tv_content).text = comment.content
            // A comment tap passes its own id as the comment id, plus its author.
            view.setOnClickListener { onCommentClick(comment.id, comment.stuId, comment.nickName) }
        } else {
            // An empty toNickName means the reply answers the comment itself, so the shorter
            // two-argument string is used.
            view.findViewById<TextView>(R.id.tv_content).text = if (comment.toNickName.isEmpty())
                view.context.getString(R.string.video_comment_reply, comment.nickName, comment.content)
            else view.context.getString(R.string.video_comment_reply_to, comment.nickName, comment.toNickName, comment.content)
            // The first argument is the parent comment's id and the last is the reply's own id.
            view.setOnClickListener { onReplyClick(parent.id, comment.stuId, comment.nickName, comment.id) }
        }
    }

    private fun bindFooter(view: View) {
        if (state == MORE) {
            // Switching to LOADING before the callback makes a rebind of the footer ask for the
            // page only once.
            state = LOADING
            onLoadMore(nextKey, this)
        }
        view.findViewById<TextView>(R.id.tv_footer).setText(when (state) {
            ERROR -> R.string.video_comment_load_error
            // END with no rows means there were no comments at all, not that the list has ended.
            END -> if (items.isEmpty()) R.string.video_comment_empty else R.string.video_comment_no_more
            else -> R.string.video_comment_loading
        })
        view.setOnClickListener {
            // The listener is set on every bind but acts only in ERROR.
            if (state != ERROR) return@setOnClickListener
            state = LOADING
            // Redraws the footer as loading before the request starts.
            notifyItemChanged(items.size)
            // Until a server page has arrived, a retry repeats the first load via onInit with
            // isLoadCache true. Otherwise it asks for nextKey again.
            if (loaded) onLoadMore(nextKey, this) else onInit(initKey, true, this)
        }
    }

    private companion object {
        const val LOADING = 0
        const val MORE = 1
        const val END = 2
        const val ERROR = 3
    }
}
