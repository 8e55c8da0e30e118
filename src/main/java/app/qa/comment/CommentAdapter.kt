/*
 * Shows a list of comments and their replies in a RecyclerView. setItems flattens each
 * MomentComment and its nested list into the shared data list, adding marker rows around each
 * group of replies. getItemViewType maps every entry's class to a layout resource, and
 * onCreateViewHolder inflates that resource and picks the matching holder. onBindViewHolder hands
 * the position to the holder's bind, which reads data itself. Row and text taps go to
 * OnCommentListener, a long press on the text copies it, and tapping a comment's avatar opens
 * PersonalActivity.
 */
package app.qa.comment

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.imageloader.ImageLoader
import app.moment.model.MomentComment
import app.urls.AppUrls
import app.util.CopyHelper
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.circle.personal.PersonalActivity

/**
 * Callers get clicks through onListener and supply rows only through setItems; the adapter never
 * changes data on its own.
 */
class CommentAdapter(private val onListener: OnCommentListener)
    : RecyclerView.Adapter<CommentAdapter.CommentViewHolder>() {

    // Each row's layout resource also serves as its view type.
    private val commentLayoutRes = R.layout.qa_answer_comment_list_item_comment
    private val emptyLayoutRes = R.layout.qa_answer_comment_list_item_comment_empty
    private val replyLayoutRes = R.layout.qa_answer_comment_list_item_reply
    private val replyTopLayoutRes = R.layout.qa_answer_comment_list_item_reply_top
    private val replyBottomLayoutRes = R.layout.qa_answer_comment_list_item_reply_bottom

    /**
     * Shared by every inner holder: binding and click handling both index into this list by
     * adapter position, so it must stay in step with the last notify call.
     */
    private val data: ArrayList<ListItem> = ArrayList()

    /**
     * Both types of reply-frame marker map to their own layouts, so the frame rows get distinct
     * views even though they carry no data.
     */
    override fun getItemViewType(position: Int): Int {
        val item = data[position]
        return when (item) {
            is CommentItem -> commentLayoutRes
            is ReplyTopItem -> replyTopLayoutRes
            is ReplyBottomItem -> replyBottomLayoutRes
            is ReplyItem -> replyLayoutRes
            is EmptyItem -> emptyLayoutRes
            else -> commentLayoutRes
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(viewType, parent, false)
        // The view type is a layout id, so the same value picks both the inflated XML and the
        // holder class; a new row kind needs a matching entry in both functions.
        val viewHolder: CommentViewHolder = when (viewType) {
            commentLayoutRes -> {
                CommentItemHolder(itemView)
            }
            replyLayoutRes -> {
                ReplyHolder(itemView)

            }

            emptyLayoutRes -> {
                EmptyHolder(itemView)
            }
            replyTopLayoutRes -> {
                ReplyTopHolder(itemView)
            }
            replyBottomLayoutRes -> {
                ReplyBottomHolder(itemView)
            }
            else -> CommentViewHolder(itemView)
        }

        return viewHolder
    }

    /**
     * Each holder pulls its item from data by position, so binding depends on that position still
     * being valid in data.
     */
    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * Counts flattened rows, not comments, and is never 0 after setItems because an empty input
     * yields one EmptyItem.
     */
    override fun getItemCount(): Int {
        return data.size
    }

    // Flattens the comments: each comment is followed by its replies, framed by top and bottom rows.
    fun setItems(list: List<MomentComment>) {
        // Old rows are dropped before rebuilding, so each call replaces the list completely.
        data.clear()
        // For example, two comments where the first has two replies give six rows: Comment, Top,
        // Reply, Reply, Bottom, Comment; an empty list gives a single EmptyItem row.
        if (list.isEmpty()) {
            data.add(EmptyItem())
        } else {
            for (bean in list) {
                data.add(CommentItem(bean))
                // A comment with no replies gets no top or bottom rows, so frame rows only ever
                // surround at least one ReplyItem.
                if (bean.list.size > 0) {
                    data.add(ReplyTopItem())
                    for (comment in bean.list) {
                        data.add(ReplyItem(comment))
                    }
                    data.add(ReplyBottomItem())
                }
            }
        }
        // A full refresh is issued because the rebuilt list can differ in both size and order.
        notifyDataSetChanged()
    }

    interface OnCommentListener {
        /**
         * Sent when a comment row is tapped, with the comment's id, author id and author name.
         */
        fun onCommentClick(commentId: Int, userId: Int, userName: String)
        /**
         * Sent when a reply row is tapped; commentId carries the reply's parentId and replyId
         * carries the reply's own id.
         */
        fun onReplyClick(commentId: Int, userId: Int, userName: String, replyId: Int)
    }

    /**
     * Common base type for the flattened rows; getItemViewType and the holders tell the rows apart
     * by subclass.
     */
    open class ListItem

    class CommentItem(val bean: MomentComment) : ListItem()

    class ReplyItem(val bean: MomentComment) : ListItem()

    class ReplyTopItem : ListItem()
    class ReplyBottomItem : ListItem()

    class EmptyItem : ListItem()

    /**
     * Base holder; its bind does nothing, so holders that don't override it show only their
     * inflated layout.
     */
    open inner class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        open fun bind(position: Int){

        }
    }


    /**
     * Listeners are set once at creation, and bind only changes the views' contents, so recycled
     * holders keep working listeners.
     */
    inner class CommentItemHolder(itemView: View) : CommentViewHolder(itemView) {
        private val headImage = itemView.findViewById<ImageView>(R.id.head)
        private val nameText = itemView.findViewById<TextView>(R.id.name)
        private val contentText = itemView.findViewById<TextView>(R.id.content)
        private val timeText = itemView.findViewById<TextView>(R.id.time)

        init {
            headImage.setOnClickListener(object : android.view.View.OnClickListener {
                override fun onClick(v: android.view.View?) {
                    // The click reads the row at click time rather than capturing the bound item,
                    // so it follows later moves; a click during a layout pass sees NO_POSITION
                    // (-1) and is ignored.
                    val item = data.getOrNull(adapterPosition) as? CommentItem ?: return
                    PersonalActivity.start(itemView.context, item.bean.stuId)
                }
            })

            itemView.setOnClickListener(object : android.view.View.OnClickListener {
                override fun onClick(v: android.view.View?) {
                    val item = data.getOrNull(adapterPosition) as? CommentItem ?: return
                    onListener.onCommentClick(item.bean.id, item.bean.stuId, item.bean.stuName)
                }

            })

            contentText.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Forwards the tap to the row so that tapping the text and tapping the row
                    // report the same onCommentClick.
                    itemView.performClick()
                }
            })

            contentText.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    // Returning false when no CommentItem is found leaves the long press
                    // unhandled.
                    val item = data.getOrNull(adapterPosition) as? CommentItem ?: return false
                    val content = item.bean.content
                    CopyHelper(itemView.context).copy(content)
                    return true
                }
            })
        }

        override fun bind(position: Int) {
            super.bind(position)
            // The cast holds because this holder is only created for commentLayoutRes, which
            // getItemViewType returns for CommentItem.
            val item = data[position] as CommentItem

            // stuIcon goes through AppUrls.toImageUrl before loading; user_head_default is passed
            // with it as the placeholder.
            ImageLoader.loadFromContext(
                itemView.context,
                AppUrls.toImageUrl(item.bean.stuIcon),
                headImage, R.drawable.user_head_default
            )

            nameText.text = item.bean.stuName

            contentText.text = item.bean.content
            timeText.text = item.bean.createTime
        }
    }

    /**
     * Shows one reply as a single text line of the form name, optional addressee, then content.
     */
    inner class ReplyHolder(itemView: View) : CommentViewHolder(itemView) {
        private val textView = itemView.findViewById<TextView>(R.id.text)

        init {
            itemView.setOnClickListener(object : android.view.View.OnClickListener {
                override fun onClick(v: android.view.View?) {
                    val item = data.getOrNull(adapterPosition) as? ReplyItem ?: return
                    // Passing parentId first lets the listener tie the reply to the comment it
                    // belongs to.
                    onListener.onReplyClick(
                        item.bean.parentId,
                        item.bean.stuId,
                        item.bean.stuName, item.bean.id
                    )
                }

            })

            textView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Makes taps on the text reach the row listener, so the whole row reports the
                    // same reply click.
                    itemView.performClick()
                }
            })

            textView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    val item = data.getOrNull(adapterPosition) as? ReplyItem ?: return false
                    val content = item.bean.content
                    CopyHelper(itemView.context).copy(content)
                    return true
                }
            })
        }

        override fun bind(position: Int) {
            super.bind(position)
            // The cast holds because ReplyHolder is only created for replyLayoutRes, which
            // getItemViewType returns for ReplyItem.
            val item = data[position] as ReplyItem
            val sb = StringBuilder()
            val stuName = item.bean.stuName
            val toStuName = item.bean.toStuName

            sb.append(stuName)
            // The replier's name covers [0, nameEnd); for example "Ann" gives nameEnd = 3, and with "
            // 回复 " (4 chars) the addressee's name starts at 7.
            val nameEnd = sb.length
            var toNameStart = 0
            var toNameEnd = 0

            val stuId = item.bean.stuId
            val toStuId = item.bean.toStuId
            // Both names are colored only when the replier and the addressee differ; otherwise
            // toNameStart and toNameEnd stay 0 and the second span is empty.
            if (stuId != toStuId) {
                // StringBuilder.append returns the same builder, so this length already includes
                // the separator and marks where the addressee's name begins.
                toNameStart = sb.append(" 回复 ").length
                sb.append(toStuName)
                toNameEnd = sb.length
            }

            // The separator and content come after every span index has been taken, so neither is
            // colored.
            sb.append("：").append(item.bean.content)

            // The replier's span always starts at 0 because the name is the first thing appended.
            textView.text = highlightText(sb, 0, nameEnd, toNameStart, toNameEnd)
        }

        // Colors the replier's name and, if present, the addressee's name.
        private fun highlightText(
            text: CharSequence,
            nameStart: Int,
            nameEnd: Int,
            toNameStart: Int,
            toNameEnd: Int
        ): CharSequence {
            // An empty text needs no spans and is returned as given.
            if (text.isEmpty()) {
                return text
            }
            // Spans can't be added to the StringBuilder, so the text is copied into a
            // SpannableString first.
            val spannable = SpannableString(text)
            try {
                spannable.setSpan(
                    ForegroundColorSpan(0xff02386B.toInt()),
                    nameStart,
                    nameEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannable.setSpan(
                    ForegroundColorSpan(0xff02386B.toInt()),
                    toNameStart,
                    toNameEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } catch (e: Exception) {
                // If a setSpan call throws, the trace is printed and the text is still returned
                // with whatever spans were already set.
                e.printStackTrace()
            }
            return spannable
        }

    }

    /**
     * Marker row above a comment's replies; it has no bind override and shows the layout as
     * inflated.
     */
    inner class ReplyTopHolder(itemView: View) : CommentViewHolder(itemView) {

    }

    /**
     * Marker row below a comment's replies, closing the group that the top row opened.
     */
    inner class ReplyBottomHolder(itemView: View) : CommentViewHolder(itemView) {

    }

    inner class EmptyHolder(itemView: View) : CommentViewHolder(itemView) {

        /**
         * Empty override: the empty-state row has no item data to show.
         */
        override fun bind(position: Int) {
        }
    }
}
