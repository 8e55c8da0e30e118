/*
 * Shows circle posts in a RecyclerView, either as pages that a BasePostListPresenter pushes in
 * through the PageView callbacks (setItems, setSwipeRefresh, showError) or as the single post
 * given to setPostsBean. Each row is a PostItem wrapping a CirclePost. PostHolder binds each row
 * and sends like, collect and delete requests through send; on success it broadcasts the change
 * with PostReceiver. The receiver, registered only while the view is attached, applies such
 * broadcasts to every matching post in this list and redraws. The config is read by applyConfig
 * and by each bind, so it should be set before loadData, refresh or setPostsBean.
 */
package com.talraro.huixue.japan.ui.circle.posts.list

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.BaseData
import app.api.request.CollectPostRequest
import app.api.request.DeletePostRequest
import app.api.request.LikePostRequest
import app.api.request.UncollectPostRequest
import app.api.request.UnlikePostRequest
import app.circle.model.CirclePost
import app.circle.post.broadcast.PostReceiver
import app.imageloader.ImageLoader
import app.list.base.BasePostListPresenter
import app.net.RequestBuilder
import app.urls.AppUrls
import app.user.UserManager
import app.util.ToastUtil
import com.google.android.flexbox.FlexboxLayout
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.MyRecyclerView
import com.talraro.huixue.japan.ui.account.login.LoginActivity
import com.talraro.huixue.japan.ui.circle.image.browse.ImageBrowseActivity
import com.talraro.huixue.japan.ui.circle.personal.PersonalActivity
import com.talraro.huixue.japan.ui.circle.posts.details.PostsDetailsActivity

/**
 * A list of posts (author, text, pictures, likes, comments, collect), paged by a
 * [BasePostListPresenter], or one post on its details screen ([setPostsBean]). Likes, collects
 * and deletions are sent from here and kept in step with the other lists through [PostReceiver].
 */
class PostsListView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs),
    BasePostListPresenter.PageView, MyRecyclerView.Listener {

    /**
     * Callbacks for the host screen; every method has an empty default, so a host overrides only
     * the ones it needs.
     */
    interface PostsListListener {
        fun setSwipeRefresh(refreshing: Boolean) {}
        fun onLoadingChanged(loading: Boolean) {}
        /** The comment button (and, without [PostsListConfig.isOpenDetailsOnClick], the post itself). */
        fun onPostClick(postsBean: CirclePost) {}
    }

    /**
     * Read by applyConfig (footer, pull refresh) only when loading starts, and by PostHolder.bind
     * (line limits, likers, delete button, click target) each time a row is bound.
     */
    val config = PostsListConfig()
    /**
     * Null until setBaseDataSource is called; loadData, refresh and onLoadMore do nothing while it
     * is null.
     */
    private var presenter: BasePostListPresenter? = null
    private var listener: PostsListListener? = null
    private val postsAdapter = PostsAdapter()

    /**
     * Receives post changes broadcast from any screen, including this one, and updates each copy
     * of that post in this list; it only hears them between onAttachedToWindow and
     * onDetachedFromWindow.
     */
    private val receiver = PostReceiver().apply {
        likesListener = { postId, likes ->
            val me = UserManager.getUserInfo()?.id
            posts(postId).forEach { post ->
                post.replaceLikes(likes)
                // isLike is derived from the new like list: it is true only if one of the likes
                // carries the signed-in user's id.
                post.isLike = likes.any { it.userId == me }
            }
            postsAdapter.notifyDataChanged()
        }
        commentNumListener = { postId, commentNum ->
            posts(postId).forEach { it.commentNum = commentNum }
            postsAdapter.notifyDataChanged()
        }
        isCollectListener = { postId, isCollect ->
            posts(postId).forEach { it.isCollect = isCollect }
            postsAdapter.notifyDataChanged()
        }
        // A new post was published, so the first page is loaded again to include it.
        sendPostListener = { refresh() }
        // Drops every row whose post has this id; the cast relies on the adapter holding only
        // PostItem rows, which are the only rows this class adds.
        deleteListener = { postId ->
            postsAdapter.setItems(postsAdapter.items.filter { (it as PostItem).post.postId != postId })
            postsAdapter.notifyDataChanged()
        }
    }

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = postsAdapter
    }

    /**
     * Registering here and unregistering in onDetachedFromWindow keeps the receiver's lifetime
     * matched to the view being attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        receiver.register(context)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        receiver.unregister(context)
    }

    fun setOnListener(listener: PostsListListener) {
        this.listener = listener
    }

    /**
     * Also makes this view the presenter's pageView, so the presenter's results come back through
     * setItems, setSwipeRefresh and showError.
     */
    fun setBaseDataSource(presenter: BasePostListPresenter) {
        this.presenter = presenter
        presenter.pageView = this
    }

    /** Shows the cached first page, then loads it. */
    fun loadData() {
        applyConfig()
        presenter?.loadFromCache()
    }

    fun refresh() {
        applyConfig()
        // true asks the presenter for the first page; onLoadMore passes false for a following one.
        presenter?.loadPage(true)
    }

    /** Shows this one post (the details screen). */
    fun setPostsBean(postsBean: CirclePost) {
        applyConfig()
        // Replaces whatever rows were shown with this single post.
        postsAdapter.setItems(listOf(PostItem(postsBean)))
        postsAdapter.notifyDataChanged()
    }

    /**
     * Pushes the config into the adapter footer and, when the parent is a SwipeRefreshLayout,
     * enables or disables its pull gesture; with any other parent only the footer is set.
     */
    private fun applyConfig() {
        postsAdapter.showFooter = config.isLoadMoreEnabled
        (parent as? SwipeRefreshLayout)?.isEnabled = config.isPullRefreshEnabled
    }

    /**
     * Returns every post with this id, so more than one if the same post was loaded twice. When
     * none is shown the list is empty, and the listeners above only redraw.
     */
    private fun posts(postId: Int) = postsAdapter.items.map { (it as PostItem).post }.filter { it.postId == postId }

    override fun setItems(list: List<CirclePost>, isFirst: Boolean) {
        val items = list.map { PostItem(it) }
        // isFirst replaces the list, so a first page drops the old rows; later pages are appended
        // after them.
        if (isFirst) postsAdapter.setItems(items) else postsAdapter.addItems(items)
        postsAdapter.notifyDataChanged()
    }

    override fun setSwipeRefresh(refreshing: Boolean) {
        listener?.setSwipeRefresh(refreshing)
    }

    override fun showError() = postsAdapter.showError()

    override fun getRefreshView(): View = this

    /**
     * Asks the presenter for a following page (false means not the first).
     */
    override fun onLoadMore() {
        presenter?.loadPage(false)
    }

    /** Sends a like, collect or delete for a post, with the loading state around it. */
    private fun send(request: RequestBuilder<BaseData<*>>, done: () -> Unit) {
        // Without a login nothing is sent: the login screen opens and done never runs.
        if (!UserManager.isLogin()) {
            context.startActivity(Intent(context, LoginActivity::class.java))
            return
        }
        // The loading state is turned off on both success and failure, so the host's indicator is
        // not left on.
        listener?.onLoadingChanged(true)
        request.onSuccess { _, data, _ ->
            listener?.onLoadingChanged(false)
            // done runs only when the server reports success; otherwise its message is shown and
            // the post stays unchanged.
            if (data.isSuccess) done() else ToastUtil.show(data.message)
        }.onFailure {
            listener?.onLoadingChanged(false)
            ToastUtil.show(it.message)
        }.withView(this).executePost()
    }

    /**
     * A row of the adapter; every row this class adds is of this type.
     */
    private class PostItem(val post: CirclePost) : MyRecyclerView.Item()

    private inner class PostsAdapter : MyRecyclerView.LoadMoreFooter(this) {
        override val layout_empty = R.layout.circle_posts_list_item_empty

        override fun getItemLayout(item: MyRecyclerView.Item) = R.layout.circle_posts_list_item

        /**
         * Post rows get a PostHolder; any other layout gets a plain MyRecyclerView.ViewHolder.
         */
        override fun createViewHolder(view: View, layout: Int): MyRecyclerView.ViewHolder =
            if (layout == R.layout.circle_posts_list_item) PostHolder(view) else MyRecyclerView.ViewHolder(view)
    }

    /**
     * Looks its views up once. bind refills them and replaces every click listener each time the
     * holder is reused for another row.
     */
    private inner class PostHolder(view: View) : MyRecyclerView.ViewHolder(view) {
        private val head = view.findViewById<ImageView>(R.id.iv_head)
        private val name = view.findViewById<TextView>(R.id.tv_name)
        private val time = view.findViewById<TextView>(R.id.tv_time)
        private val content = view.findViewById<TextView>(R.id.tv_content)
        private val pictures = view.findViewById<FlexboxLayout>(R.id.ll_pictures)
        private val likers = view.findViewById<TextView>(R.id.tv_likers)
        private val like = view.findViewById<TextView>(R.id.btn_like)
        private val comment = view.findViewById<TextView>(R.id.btn_comment)
        private val collect = view.findViewById<TextView>(R.id.btn_collect)
        private val delete = view.findViewById<TextView>(R.id.btn_delete)

        override fun bind(context: Context, position: Int) {
            // The post is read from the adapter by position, so it is the same object the receiver
            // later mutates.
            val post = (postsAdapter.items[position] as PostItem).post
            ImageLoader.loadFromView(itemView, AppUrls.toImageUrl(post.stuIcon), head, R.drawable.user_head_default)
            head.setOnClickListener { PersonalActivity.start(context, post.stuId) }
            name.text = post.stuName
            time.text = post.createTime
            content.text = post.content
            // Lists cut text at 3 lines and pictures at 3 thumbnails; the isShowFullContent and
            // isShowAllImages flags lift these limits.
            content.maxLines = if (config.isShowFullContent) Int.MAX_VALUE else 3
            pictures.showPictures(post.pictureList, if (config.isShowAllImages) Int.MAX_VALUE else 3)
            // Liker names appear only in details mode and only when there is at least one like.
            // Names are joined with 、, and a missing nickname becomes an empty string.
            likers.visibility = if (config.isDetailsMode && post.likeBeans.isNotEmpty()) View.VISIBLE else View.GONE
            likers.text = post.likeBeans.joinToString("、") { it.nickname ?: "" }
            like.text = context.getString(R.string.circle_post_like, post.likeNum)
            like.isSelected = post.isLike
            comment.text = context.getString(R.string.circle_post_comment, post.commentNum)
            collect.setText(if (post.isCollect) R.string.circle_post_collected else R.string.circle_post_collect)
            // Delete is offered only in owner mode and only on posts whose stuId equals the
            // signed-in user's id.
            delete.visibility =
                if (config.isOwnerMode && post.stuId == UserManager.getUserInfo()?.id) View.VISIBLE else View.GONE

            // Tapping the row opens the details screen when configured; otherwise it hands the
            // post to the host, the same as the comment button.
            itemView.setOnClickListener {
                if (config.isOpenDetailsOnClick) PostsDetailsActivity.start(context, post.postId)
                else listener?.onPostClick(post)
            }
            comment.setOnClickListener { listener?.onPostClick(post) }
            like.setOnClickListener {
                // The current isLike picks unlike or like. On success the local like list is
                // changed first, then broadcast, and the receiver recomputes isLike and redraws
                // this row and any other copy.
                if (post.isLike) send(UnlikePostRequest(post.postId)) { post.removeCurrentUserLike(); sendLikes(post) }
                else send(LikePostRequest(post.postId)) { post.addCurrentUserLike(); sendLikes(post) }
            }
            collect.setOnClickListener {
                val request = if (post.isCollect) UncollectPostRequest(post.postId) else CollectPostRequest(post.postId)
                // The local post is not changed here. The flipped value is broadcast, and the
                // receiver's isCollectListener sets isCollect and redraws, so the label changes
                // when that broadcast comes back.
                send(request) { PostReceiver.sendIsCollect(context, post.postId, !post.isCollect) }
            }
            delete.setOnClickListener {
                // Removal from the list also goes through the broadcast, reaching every attached
                // list that shows this post.
                send(DeletePostRequest(post.postId)) { PostReceiver.sendDelete(context, post.postId) }
            }
        }

        /**
         * Sends the post's full current like list, which receivers use to replace theirs.
         */
        private fun sendLikes(post: CirclePost) = PostReceiver.sendLikes(itemView.context, post.postId, post.likeBeans)
    }
}

/** A post's pictures as thumbnails, the first [count] of [urls]; a tap opens them all in the browser. */
internal fun FlexboxLayout.showPictures(urls: List<String>, count: Int = urls.size) {
    // Views from an earlier call are removed first, because holders and their layouts are reused.
    removeAllViews()
    // With no urls the layout is hidden; with urls but a count of 0 it stays visible and empty.
    visibility = if (urls.isEmpty()) View.GONE else View.VISIBLE
    // Thumbnails are 96 dp squares converted to pixels; for example, density 3.0 gives 288 px,
    // with a right and bottom margin of size / 12 (24 px).
    val size = (96 * resources.displayMetrics.density).toInt()
    urls.take(count).forEachIndexed { index, url ->
        val image = ImageView(context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        image.layoutParams = FlexboxLayout.LayoutParams(size, size).apply { setMargins(0, 0, size / 12, size / 12) }
        ImageLoader.loadFromView(this, AppUrls.toImageUrl(url), image)
        image.setOnClickListener {
            // The browser gets every url, not only the shown ones, and opens at this thumbnail's
            // index. take keeps the order, so the index matches the full list.
            ImageBrowseActivity.startWithPaths(context, ArrayList(urls.map { AppUrls.toImageUrl(it) }), index)
        }
        addView(image)
    }
}
