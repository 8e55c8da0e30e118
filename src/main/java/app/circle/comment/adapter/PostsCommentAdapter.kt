/*
 * Shows a circle post's details with its comments and replies in a single RecyclerView, flattening
 * everything into one list of marker items. updateList and updatePostsBean rebuild or refresh that
 * list, then getItemViewType maps each item class to a layout resource ID. onCreateViewHolder
 * inflates that ID and picks the matching holder, whose bind reads its item back from the same
 * list by position. The header item is one shared instance kept at index 0, and setting its post
 * triggers a full refresh. Clicks are sent to the PostsCommentListener or open PersonalActivity,
 * and long presses copy text.
 */
package app.circle.comment.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.CopyHelper
import app.circle.model.CirclePost
import app.circle.model.CircleComment as CommentBean
import app.imageloader.ImageLoader
import app.urls.AppUrls
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.circle.personal.PersonalActivity
import com.talraro.huixue.japan.ui.circle.posts.list.PostsListView

class PostsCommentAdapter(
    private val onListener: PostsCommentListener,
) : RecyclerView.Adapter<PostsCommentAdapter.BaseViewHolder>() {

    /**
     * Layout resource IDs double as view type codes, so each layout's ID is the value both
     * getItemViewType and onCreateViewHolder switch on.
     */
    private val layoutPostsDetailsTop = R.layout.circle_posts_comment_list_item_posts_details_top
    private val layoutComment = R.layout.circle_posts_comment_list_item_comment
    private val layoutEmpty = R.layout.circle_posts_comment_list_item_comment_empty
    private val layoutReply = R.layout.circle_posts_comment_list_item_reply
    private val layoutReplyTop = R.layout.circle_posts_comment_list_item_reply_top
    private val layoutReplyBottom = R.layout.circle_posts_comment_list_item_reply_bottom
    private val layoutCommentLine = R.layout.circle_posts_comment_list_item_comment_line

    private val data = ArrayList<BaseItem>()
    /**
     * A single header instance is reused across rebuilds, so the post it holds survives calls to
     * updateList.
     */
    private val postsDetailsTopItem = PostsDetailsTopItem()


    open class BaseItem

    class CommentItem(val bean: CommentBean) : BaseItem()

    class CommentLineItem() : BaseItem()

    class ReplyItem(val bean: CommentBean) : BaseItem()

    class ReplyTopItem() : BaseItem()

    class ReplyBottomItem() : BaseItem()

    class EmptyItem() : BaseItem()

    inner class PostsDetailsTopItem() : BaseItem() {
        var postsBean: CirclePost? = null
            set(value) {
                // Compared with equals, so assigning an equal post does not redraw the list.
                if (field != value) {
                    field = value
                    notifyDataSetChanged()
                }
            }
    }


    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            layoutComment -> {
                CommentViewHolder(view)
            }
            layoutReply -> {
                ReplyViewHolder(view)
            }
            layoutPostsDetailsTop -> {
                PostsDetailsTopViewHolder(view)
            }
            layoutEmpty -> {
                EmptyViewHolder(view)
            }
            layoutReplyTop -> {
                ReplyTopViewHolder(view)
            }
            layoutReplyBottom -> {
                ReplyBottomViewHolder(view)
            }
            layoutCommentLine -> {
                CommentLineViewHolder(view)
            }
            else -> {
                BaseViewHolder(view)
            }
        }
    }

    /**
     * Rebuilds the flat list in display order. Example: comment C1 with two replies, then C2 with
     * none, gives header, line, C1, reply top, reply, reply, reply bottom, C2, which is eight
     * items. An empty list gives just the header and EmptyItem.
     */
    fun updateList(list: List<CommentBean>) {
        data.clear()
        if (list.isEmpty()) {
            data.add(EmptyItem())
        } else {
            data.add(CommentLineItem())
            for (i in list) {
                data.add(CommentItem(i))
                // The top and bottom markers are added only around a non-empty reply group, so
                // comments without replies get no bracket rows.
                if (i.replyList.size > 0) {
                    data.add(ReplyTopItem())
                    for (j in i.replyList) {
                        data.add(ReplyItem(j))
                    }
                    data.add(ReplyBottomItem())
                }
            }
        }
        // The posts details header always stays at the top of the list
        data.remove(postsDetailsTopItem)
        data.add(0, postsDetailsTopItem)
        notifyDataSetChanged()
    }

    /**
     * Moves the header to index 0 first, so it is in place before the setter's
     * notifyDataSetChanged redraws; if the post is equal to the current one, nothing is redrawn.
     */
    fun updatePostsBean(postsBean: CirclePost) {
        data.remove(postsDetailsTopItem)
        data.add(0, postsDetailsTopItem)
        postsDetailsTopItem.postsBean = postsBean
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Any other item type falls back to the comment layout, and CommentViewHolder.bind would then
     * fail its cast.
     */
    override fun getItemViewType(position: Int): Int {
        val item = data[position]
        return if (item is CommentItem) {
            layoutComment
        } else if (item is ReplyItem) {
            layoutReply
        } else if (item is PostsDetailsTopItem) {
            layoutPostsDetailsTop
        } else if (item is EmptyItem) {
            layoutEmpty
        } else if (item is ReplyTopItem) {
            layoutReplyTop
        } else if (item is ReplyBottomItem) {
            layoutReplyBottom
        } else if (item is CommentLineItem) {
            layoutCommentLine
        } else {
            layoutComment
        }
    }

    /**
     * Used as-is for the marker rows and for unknown view types, since its bind does nothing.
     */
    open inner class BaseViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        open fun bind(position: Int) {

        }
    }

    inner class PostsDetailsTopViewHolder(itemView: View) :
        BaseViewHolder(itemView) {

        private val postsListView: PostsListView

        /**
         * Configured once per holder to show the full post with all images, with row clicks not
         * opening details, and with nested scrolling off so the outer list scrolls it.
         */
        init {
            postsListView = itemView.findViewById(R.id.posts_list_view)
            postsListView.config.setShowFullContent(true)
            postsListView.config.setOpenDetailsOnClick(false)
            postsListView.config.setShowAllImages(true)
            postsListView.config.setDetailsMode(true)
            postsListView.isNestedScrollingEnabled = false
            postsListView.setOnListener(object :
                PostsListView.PostsListListener {
                // Left empty, so swipe-refresh requests from the embedded list are ignored.
                override fun setSwipeRefresh(enabled: Boolean) {
                }

                override fun onPostClick(postsBean: CirclePost) {
                    onListener.onPostsClick(postsBean)
                }
            })
        }

        override fun bind(position: Int) {
            val item = data[position] as PostsDetailsTopItem
            // Stays blank until updatePostsBean has supplied a post.
            if (item.postsBean != null) {
                postsListView.setPostsBean(item.postsBean!!)
            }
        }
    }

    inner class CommentViewHolder(itemView: View) :
        BaseViewHolder(itemView) {

        private val ivHead: ImageView
        private val tvName: TextView
        private val tvContent: TextView
        private val tvTime: TextView

        init {
            ivHead = itemView.findViewById(R.id.iv_head)
            tvName = itemView.findViewById(R.id.tv_name)
            tvContent = itemView.findViewById(R.id.tv_content)
            tvTime = itemView.findViewById(R.id.tv_time)
            // Listeners look up the item by adapterPosition when clicked, not when bound, so they
            // follow list changes; a stale or -1 position gives null from getOrNull and the click
            // is dropped.
            ivHead.setOnClickListener {
                val item: CommentItem =
                    data.getOrNull(adapterPosition) as? CommentItem ?: return@setOnClickListener
                PersonalActivity.start(itemView.context, item.bean.userId)
            }
            itemView.setOnClickListener {
                val item: CommentItem =
                    data.getOrNull(adapterPosition) as? CommentItem ?: return@setOnClickListener
                onListener.onCommentClick(item.bean.id, item.bean.userId, item.bean.nickName)
            }
            // Forwarded so tapping the text acts like tapping the whole row rather than being
            // swallowed by the TextView.
            tvContent.setOnClickListener { itemView.performClick() }
            // Long press copies the comment text and returns true to consume the event; it returns
            // false when the item can no longer be found.
            tvContent.setOnLongClickListener {
                val item: CommentItem =
                    data.getOrNull(adapterPosition) as? CommentItem
                        ?: return@setOnLongClickListener false
                CopyHelper(itemView.context).copy(item.bean.content)
                true
            }
        }

        override fun bind(position: Int) {
            super.bind(position)
            val item: CommentItem = data[position] as CommentItem
            // Falls back to the default head drawable as the placeholder for the avatar URL built
            // by AppUrls.
            ImageLoader.instance.loadFromContext(
                itemView.context,
                AppUrls.instance.toImageUrl(item.bean.avatar),
                ivHead, R.drawable.user_head_default
            )
            tvName.text = item.bean.nickName
            tvContent.text = item.bean.content
            tvTime.text = item.bean.time
        }
    }

    inner class ReplyViewHolder(itemView: View) :
        BaseViewHolder(itemView) {

        private val tvText: TextView

        init {
            tvText = itemView.findViewById(R.id.tv_text)
            itemView.setOnClickListener {
                val item: ReplyItem =
                    data.getOrNull(adapterPosition) as? ReplyItem ?: return@setOnClickListener
                // Passes the parent commentId as well, so the listener can tell which comment
                // thread the reply belongs to.
                onListener.onReplyClick(
                    item.bean.id,
                    item.bean.userId,
                    item.bean.nickName,
                    item.bean.commentId
                )
            }
            tvText.setOnClickListener { itemView.performClick() }
            tvText.setOnLongClickListener {
                val item: ReplyItem =
                    data.getOrNull(adapterPosition) as? ReplyItem
                        ?: return@setOnLongClickListener false
                CopyHelper(itemView.context).copy(item.bean.content)
                true
            }
        }

        /**
         * Colors two ranges with the same color. An empty input is returned unchanged. Any
         * exception from setSpan, such as an out-of-range index, is printed and the partly styled
         * text is still returned.
         */
        private fun highlightText(
            charSequence: CharSequence, start1: Int, end1: Int, start2: Int, end2: Int
        ): CharSequence {
            if (charSequence.isEmpty()) {
                return charSequence
            }
            val ssb = SpannableString(charSequence)
            try {
                val color = 0xFF02386B
                ssb.setSpan(
                    ForegroundColorSpan(color.toInt()),
                    start1,
                    end1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                ssb.setSpan(
                    ForegroundColorSpan(color.toInt()),
                    start2,
                    end2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ssb
        }

        override fun bind(position: Int) {
            super.bind(position)
            val item: ReplyItem = data[position] as ReplyItem
            // Highlights the author's name and, when replying to another user, that user's name
            val name = item.bean.nickName
            val replyName = item.bean.replyNickName
            // A reply that is not aimed at another user leaves replyNameStart and replyNameEnd at
            // 0, which gives a zero-length second span that colors nothing.
            var nameStart = 0
            var replyNameStart = 0
            var replyNameEnd = 0
            var text = ""
            text += name
            val nameEnd = text.length
            // The reply target is shown only when it differs from the author. Example: author
            // "Ann", target "Bo" makes nameEnd 3; adding the four-character separator makes
            // replyNameStart 7 and replyNameEnd 9.
            if (item.bean.userId != item.bean.replyUserId) {
                text += " 回复 "
                replyNameStart = text.length
                text += replyName
                replyNameEnd = text.length
            }
            // The content follows a full-width colon and is never highlighted.
            text += "：${item.bean.content}"
            tvText.text = highlightText(text, nameStart, nameEnd, replyNameStart, replyNameEnd)
        }
    }

    inner class ReplyTopViewHolder(itemView: View) :
        BaseViewHolder(itemView)

    inner class ReplyBottomViewHolder(itemView: View) :
        BaseViewHolder(itemView)

    inner class CommentLineViewHolder(itemView: View) :
        BaseViewHolder(itemView)

    inner class EmptyViewHolder(itemView: View) :
        BaseViewHolder(itemView) {

        override fun bind(position: Int) {
        }
    }

    /**
     * Implemented by the host screen. The comment and reply callbacks pass the author's id and
     * nickname so the host can address a response.
     */
    interface PostsCommentListener {
        fun onReplyClick(id: Int, userId: Int, nickName: String, commentId: Int)
        fun onCommentClick(id: Int, userId: Int, nickName: String)
        fun onPostsClick(postsBean: CirclePost)
    }
}
