/*
 * Shows a list of messages (comments, replies, teacher comments, likes and collects), each with a
 * preview of the post it refers to, on top of the load-more list base class. submitMessages wraps
 * each MessageBean in a MessageItem, then either replaces or extends the inherited items list and
 * notifies the view. MessageViewHolder.bind reads that shared list by position and turns views on
 * or off. The click handlers, installed once per holder, read the same list again at click time to
 * open images, play video, play audio or forward a row tap to the listener.
 */
package app.message.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.audio.play.AudioPlayUtil
import app.circle.model.MessageBean
import app.imageloader.ImageLoader
import app.urls.AppUrls
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.media.audio.play.AudioPlayView
import com.talraro.huixue.japan.common.media.video.play.small.SmallVideoPlayActivity
import com.talraro.huixue.japan.common.view.MyRecyclerView
import com.talraro.huixue.japan.ui.circle.image.browse.ImageBrowseActivity

class MessageListAdapter(val onListener: MessageListener) : MyRecyclerView.LoadMoreFooter(onListener) {
    override var isShowNotMore: Boolean = false

    /**
     * The same layout is returned for every item, so createViewHolder below ignores viewType and
     * always builds a MessageViewHolder.
     */
    override fun getItemLayout(item: MyRecyclerView.Item): Int {
        return R.layout.circle_message_fragment_list_item
    }

    override fun createViewHolder(view: View, viewType: Int): MyRecyclerView.ViewHolder {
        return MessageViewHolder(view)
    }

    /**
     * Inner so the holder can read the adapter's items and onListener directly.
     */
    inner class MessageViewHolder(itemView: View) : MyRecyclerView.ViewHolder(itemView) {

        /**
         * Views are looked up once per holder and reused each time the recycled holder is bound to
         * another row.
         */
        private val avatar = itemView.findViewById<ImageView>(R.id.iv_avatar)
        private val nameText = itemView.findViewById<TextView>(R.id.tv_name)
        private val teacherCommentText = itemView.findViewById<TextView>(R.id.tv_teacher_comment)
        private val timeText = itemView.findViewById<TextView>(R.id.tv_time)
        private val contentText = itemView.findViewById<TextView>(R.id.tv_content)
        private val likeIcon = itemView.findViewById<View>(R.id.iv_like)
        private val collectIcon = itemView.findViewById<View>(R.id.iv_collect)
        private val pictureButton = itemView.findViewById<View>(R.id.ib_picture)
        private val audioButton = itemView.findViewById<AudioPlayView>(R.id.apv_audio)
        private val videoButton = itemView.findViewById<View>(R.id.ib_video)
        private val postsContentText = itemView.findViewById<TextView>(R.id.tv_posts_content)
        private val postsPictureIcon = itemView.findViewById<ImageView>(R.id.iv_posts_picture)
        private val postsAudioIcon = itemView.findViewById<View>(R.id.iv_posts_audio)
        private val postsVideoLayout = itemView.findViewById<View>(R.id.fl_posts_video)
        private val postsVideoIcon = itemView.findViewById<ImageView>(R.id.iv_posts_video)
        private val msgText = itemView.findViewById<View>(R.id.tv_msg)

        init {
            itemView.setOnClickListener {
                // The position is read when the click happens, not when the row is bound.
                // getOrNull and the safe cast make a click on a row with no valid position or no
                // MessageItem do nothing.
                val item = items.getOrNull(adapterPosition) as? MessageItem ?: return@setOnClickListener
                onListener.onMessageClick(item.messageBean)
            }
            pictureButton.setOnClickListener {
                val item = items.getOrNull(adapterPosition) as? MessageItem ?: return@setOnClickListener
                // For picture messages, content holds comma-separated paths, so "a.jpg,b.jpg"
                // opens a browser with two images, starting at the first. The check skips opening
                // when there is no content.
                if (item.messageBean.content.isNotEmpty()) {
                    // The view's context must be an Activity for this cast to succeed.
                    ImageBrowseActivity.startWithPaths(
                        itemView.context as Activity,
                        ArrayList(item.messageBean.content.split(",")), 0
                    )
                }
            }
            videoButton.setOnClickListener {
                val item = items.getOrNull(adapterPosition) as? MessageItem ?: return@setOnClickListener
                if (item.messageBean.content.isNotEmpty()) {
                    // For video messages, content is passed whole as a single path.
                    SmallVideoPlayActivity.start(
                        itemView.context as Activity, item
                            .messageBean.content
                    )
                }
            }
            postsPictureIcon.setOnClickListener {
                val item = items.getOrNull(adapterPosition) as? MessageItem ?: return@setOnClickListener
                // postsMedia uses the same comma-separated path format as picture content.
                if (item.messageBean.postsMedia.isNotEmpty()) {
                    ImageBrowseActivity.startWithPaths(
                        itemView.context as Activity,
                        ArrayList(item.messageBean.postsMedia.split(",")), 0
                    )
                }
            }
            postsAudioIcon.setOnClickListener {
                val item = items.getOrNull(adapterPosition) as? MessageItem ?: return@setOnClickListener
                if (item.messageBean.postsMedia.isNotEmpty()) {
                    // The post's audio path goes straight to AudioPlayUtil.togglePlay. Nothing in
                    // this holder tracks play state.
                    AudioPlayUtil.togglePlay(item.messageBean.postsMedia)
                }
            }
            postsVideoLayout.setOnClickListener {
                val item = items.getOrNull(adapterPosition) as? MessageItem ?: return@setOnClickListener
                if (item.messageBean.postsMedia.isNotEmpty()) {
                    SmallVideoPlayActivity.start(itemView.context as Activity, item.messageBean.postsMedia)
                }
            }
        }

        override fun bind(context: Context, position: Int) {
            super.bind(context, position)
            // Unlike the click handlers, this cast has no fallback, so every position bound here
            // must hold a MessageItem.
            val item = items[position] as MessageItem
            // The tv_msg view is hidden for messages of SELF_SEND type and shown for every other
            // sendType.
            msgText.visibility =
                if (item.messageBean.sendType == MessageBean.SELF_SEND) View.GONE else View.VISIBLE
            ImageLoader.loadAvatar(
                context,
                AppUrls.toImageUrl(item.messageBean.avatar),
                avatar,
                R.drawable.user_head_default
            )
            nameText.text = item.messageBean.name
            timeText.text = item.messageBean.time
            // Every body view is reset to GONE before one is shown, because a recycled holder
            // keeps the visibility from its previous row. If a category matches none of the
            // branches below, the body stays empty.
            likeIcon.visibility = View.GONE
            collectIcon.visibility = View.GONE
            contentText.visibility = View.GONE
            pictureButton.visibility = View.GONE
            audioButton.visibility = View.GONE
            videoButton.visibility = View.GONE
            teacherCommentText.visibility = View.GONE
            // Message body: the sent content for comments and replies, an icon for likes and collects
            if (item.messageBean.category == MessageBean.CATEGORY_COMMENT
                    || item.messageBean.category == MessageBean.CATEGORY_REPLY
                    || item.messageBean.category == MessageBean.CATEGORY_TEACHER
            ) {
                // Teacher messages show the extra label and then render their body exactly like
                // comments and replies.
                if (item.messageBean.category == MessageBean.CATEGORY_TEACHER) {
                    teacherCommentText.visibility = View.VISIBLE
                }
                when (item.messageBean.contentKind) {
                    MessageBean.KIND_PICTURE -> pictureButton.visibility = View.VISIBLE
                    MessageBean.KIND_AUDIO -> {
                        audioButton.visibility = View.VISIBLE
                        // The duration is multiplied by 1000 and truncated to a Long, so a
                        // duration of 12 becomes 12000.
                        audioButton.setAudio(
                            item.messageBean.content,
                            (item.messageBean.duration * 1000).toLong()
                        )
                    }
                    MessageBean.KIND_VIDEO -> videoButton.visibility = View.VISIBLE
                    else -> {
                        contentText.visibility = View.VISIBLE
                        // Newlines are flattened so "hi\nthere" shows as "hi there" on one line.
                        contentText.text = item.messageBean.content.replace("\n", " ")
                    }
                }
            } else if (item.messageBean.category == MessageBean.CATEGORY_LIKE) {
                likeIcon.visibility = View.VISIBLE
            } else if (item.messageBean.category == MessageBean.CATEGORY_COLLECT) {
                collectIcon.visibility = View.VISIBLE
            }
            // Preview of the post the message refers to
            postsContentText.visibility = View.GONE
            // The post preview views are reset for the same recycling reason as the body views.
            postsPictureIcon.visibility = View.GONE
            postsAudioIcon.visibility = View.GONE
            postsVideoLayout.visibility = View.GONE
            when (item.messageBean.postsKind) {
                MessageBean.POST_PICTURE -> {
                    postsPictureIcon.visibility = View.VISIBLE
                    // Only the first path is used as the thumbnail, so "a.jpg,b.jpg" shows a.jpg.
                    // A tap still opens the full list.
                    ImageLoader.loadFromContext(
                        context, item.messageBean
                            .postsMedia.split(",")[0], postsPictureIcon
                    )
                }
                MessageBean.POST_AUDIO -> postsAudioIcon.visibility = View.VISIBLE
                MessageBean.POST_VIDEO -> {
                    postsVideoLayout.visibility = View.VISIBLE
                    // The thumbnail comes from videoCover, while a tap plays postsMedia.
                    ImageLoader.loadFromContext(context, item.messageBean.videoCover, postsVideoIcon)
                }
                else -> {
                    // Any postsKind other than picture, audio or video falls back to showing the
                    // post's text.
                    postsContentText.visibility = View.VISIBLE
                    postsContentText.text = item.messageBean.postsText
                }
            }
        }
    }

    /**
     * When isFirst is true, the current items are replaced; otherwise the new page is appended
     * after them. Either way the view is refreshed once, after the list has been updated.
     */
    fun submitMessages(list: List<MessageBean>, isFirst: Boolean) {
        val messageList = ArrayList<MessageItem>()
        for (bean in list) {
            messageList.add(MessageItem(bean))
        }
        if (isFirst) {
            replaceItems(messageList)
        } else {
            appendItems(messageList)
        }
        notifyDataChanged()
    }

    /**
     * Wraps a MessageBean so it fits the base list's Item type; the holder and click handlers
     * unwrap it again.
     */
    class MessageItem(val messageBean: MessageBean) : MyRecyclerView.Item()

    /**
     * Adds a row-tap callback to the base listener; the adapter calls it with the tapped message's
     * bean.
     */
    interface MessageListener : MyRecyclerView.Listener {
        fun onMessageClick(messageBean: MessageBean)
    }
}
