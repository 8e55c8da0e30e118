/*
 * Turns MessageBean records into rows of a load-more list. submitList wraps each bean in a QAItem,
 * then either replaces or appends the item list and notifies the list. QAViewHolder reads the
 * QAItem at its position to fill the row. It picks the row's icon, action phrase, picture and
 * quoted comment from the bean's messageType and contentType, compared against the constants in
 * MessageBean.types. Taps go back through the listener passed to the constructor, which is also
 * handed to the LoadMoreFooter base.
 */
package ui.message.fragment.qa

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.imageloader.ImageLoader
import app.moment.model.MessageBean
import app.urls.AppUrls
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.MyRecyclerView

class QAAdapter(private val onListener: OnQAItemClickListener) : MyRecyclerView.LoadMoreFooter(onListener) {
    /**
     * Holds the value behind isShowNotMore and starts as false.
     */
    private var showNotMore = false

    override fun createViewHolder(view: View, layout: Int): MyRecyclerView.ViewHolder {
        return QAViewHolder(view)
    }

    override var isShowNotMore: Boolean
        get() = showNotMore
        set(isShowNotMore) {
            showNotMore = isShowNotMore
        }

    /**
     * When isRefresh is true the current rows are dropped. When it is false a page is added, so 10
     * beans arriving after 20 rows gives 30 rows. An empty list with isRefresh true clears the
     * list.
     */
    fun submitList(list: List<MessageBean>, isRefresh: Boolean) {
        val newItems = list.map {
            QAItem(it)
        }
        if (isRefresh) {
            replaceItems(newItems)
        } else {
            appendItems(newItems)
        }
        // Notifies once, after either the replace or the append.
        notifyDataChanged()
    }

    override fun getItemLayout(item: MyRecyclerView.Item): Int {
        return R.layout.qa_message_fragment_list_item
    }

    inner class QAViewHolder(view: View) : MyRecyclerView.ViewHolder(view) {

        private val ivHead = view.findViewById<ImageView>(R.id.iv_head)
        private val tvName = view.findViewById<TextView>(R.id.tv_name)
        private val tvDesc = view.findViewById<TextView>(R.id.tv_desc)
        private val ivPicture = view.findViewById<ImageView>(R.id.iv_picture)
        private val tvContent = view.findViewById<TextView>(R.id.tv_content)
        private val tvCommentContent = view.findViewById<TextView>(R.id.tv_commentContent)
        private val tvTime = view.findViewById<TextView>(R.id.tv_time)
        private val tvMsg = view.findViewById<View>(R.id.tv_msg)

        init {
            view.setOnClickListener {
                // adapterPosition is NO_POSITION while the holder is not tied to a row, so the
                // check keeps items from being read at -1.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val qaItem = items[position] as QAItem
                    val messageBean = qaItem.messageBean
                    onListener.onItemClick(messageBean)
                }
            }
        }

        override fun bind(context: Context, position: Int) {
            super.bind(context, position)

            val messageBean = (items[position] as QAItem).messageBean
            val messageTypes = MessageBean.types

            // Visibility is set in both branches because recycled holders keep the last row's
            // state.
            tvMsg.visibility = when (messageBean.msgState) {
                messageTypes.hiddenMsg -> View.GONE
                else -> View.VISIBLE
            }

            val messageType: Int = messageBean.messageType
            // Five action types get a fixed drawable. Any other type, answerQuestion included,
            // loads the sender's avatar with user_head_default as the placeholder.
            when (messageType) {
                messageTypes.replyComment -> {
                    ivHead.setImageResource(R.drawable.qa_message_fragment_list_item_comment)
                }

                messageTypes.commentAnswer -> {
                    ivHead.setImageResource(R.drawable.qa_message_fragment_list_item_comment)
                }

                messageTypes.likeAnswer -> {
                    ivHead.setImageResource(R.drawable.qa_message_fragment_list_item_like)
                }

                messageTypes.followQuestion -> {
                    ivHead.setImageResource(R.drawable.qa_message_fragment_list_item_follow)
                }

                messageTypes.inviteAnswer -> {
                    ivHead.setImageResource(R.drawable.qa_message_fragment_list_item_invite)
                }

                else -> {
                    ImageLoader.instance.loadFromContext(
                        context,
                        AppUrls.instance.toImageUrl(messageBean.avatar),
                        ivHead,
                        R.drawable.user_head_default
                    )
                }
            }

            tvName.text = messageBean.userName
            // Types not listed get empty text, so the description shows nothing for them.
            tvDesc.text = when (messageType) {
                messageTypes.replyComment -> "回复了你的评论"
                messageTypes.commentAnswer -> "评论了你的回答"
                messageTypes.likeAnswer -> "点赞了你的回答"
                messageTypes.followQuestion -> "关注了你的提问"
                messageTypes.inviteAnswer -> "邀请你回答"
                messageTypes.answerQuestion -> "回答了问题"
                else -> ""
            }

            // Content that is only whitespace trims to empty and hides the view.
            val contentString = messageBean.content.trim()
            if (contentString.isEmpty()) {
                tvContent.visibility = View.GONE
            } else {
                tvContent.visibility = View.VISIBLE
                tvContent.text = contentString
            }

            //显示图片
            val imageUrls = messageBean.imageUrls.split(",")
            // split always returns at least one element, so "a.jpg,b.jpg" shows only a.jpg, and an
            // empty imageUrls gives "" and hides the picture.
            val url = if (imageUrls.isNotEmpty()) imageUrls[0] else ""
            if (url.isEmpty()) {
                ivPicture.visibility = View.GONE
            } else if (messageBean.contentType == messageTypes.pictureContent) {
                ivPicture.visibility = View.VISIBLE
                ImageLoader.instance.loadImage(context, url, ivPicture)
            } else {
                ivPicture.visibility = View.GONE
            }

            //显示被点评或被回复内容
            val comment = messageBean.commentContent.trim()
            // The quoted text shows only for commentAnswer or replyComment rows whose trimmed
            // commentContent is not empty.
            if (comment.isEmpty()
                || !(messageBean.messageType == messageTypes.commentAnswer ||
                        messageBean.messageType == messageTypes.replyComment)
            ) {
                tvCommentContent.visibility = View.GONE
            } else {
                tvCommentContent.visibility = View.VISIBLE
                tvCommentContent.text = comment
            }

            //显示发表时间
            tvTime.text = messageBean.time
        }
    }

    /**
     * Each list row carries the bean that the click handler and bind read back by position.
     */
    class QAItem(val messageBean: MessageBean) : MyRecyclerView.Item()

    /**
     * Extends MyRecyclerView.Listener so the same object can be passed to the LoadMoreFooter base.
     */
    interface OnQAItemClickListener : MyRecyclerView.Listener {
        fun onItemClick(bean: MessageBean)
    }
}
