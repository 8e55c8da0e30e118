/*
 * Shows a pull-to-refresh, paged list of circle posts for the user id passed in the launch intent,
 * using a PostsListView fed by the ListPagePresenter from app.paging.first. onCreate wires the
 * back button and links the SwipeRefreshLayout with the list both ways: a swipe calls refresh, and
 * the list's setSwipeRefresh callback sets the spinner. It then configures the list and calls
 * loadData last, so the first load runs with the presenter, config and listener already attached.
 * Tapping a post opens PostsDetailsActivity.
 */
package com.talraro.huixue.japan.ui.circle.personal.post.comment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.circle.model.CirclePost
import app.paging.first.ListPagePresenter
import app.ui.statusbar.StatusBarActivity
import app.user.UserManager
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.circle.posts.details.PostsDetailsActivity
import com.talraro.huixue.japan.ui.circle.posts.list.PostsListView

class PostCommentActivity : StatusBarActivity() {
    /**
     * The id is read from the intent on first use and falls back to 0 when the extra or the intent
     * is missing.
     */
    @get:JvmName("intentUserId") // Context has a hidden getUserId()
    private val userId by lazy { intent?.getIntExtra(EXTRA_USER_ID, 0) ?: 0 }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.circle_personal_post_comment_activity)
        setDarkStatusBar(true)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            findViewById<PostsListView>(R.id.postsListView).refresh()
        }
        findViewById<PostsListView>(R.id.postsListView).setBaseDataSource(ListPagePresenter().also { it.userId = userId })
        findViewById<PostsListView>(R.id.postsListView).config.setPullRefreshEnabled(true)
        findViewById<PostsListView>(R.id.postsListView).config.setLoadMoreEnabled(true)
        // Owner mode only when the listed user is the signed-in user
        findViewById<PostsListView>(R.id.postsListView).config.setOwnerMode(UserManager.getUserInfo()?.userId == userId)
        // The owner check above is false when nobody is signed in, because null never equals an
        // Int; signed in as 42 and opened for 42 gives true, opened without the extra (0) gives
        // false.
        findViewById<PostsListView>(R.id.postsListView).setOnListener(object :
            PostsListView.PostsListListener {
            override fun setSwipeRefresh(loading: Boolean) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = loading
            }

            override fun onLoadingChanged(loading: Boolean) {
                setLoadingVisible(loading)
            }

            override fun onPostClick(postsBean: CirclePost) {
                PostsDetailsActivity.start(this@PostCommentActivity, postsBean.postId, true)
            }
        })
        findViewById<PostsListView>(R.id.postsListView).loadData()
    }

    companion object {
        private const val EXTRA_USER_ID = "intent_userId"
        /**
         * Puts userId under EXTRA_USER_ID, the same key the lazy userId reads back, then launches
         * from the given context.
         */
        fun start(context: Context, userId: Int) {
            val intent = Intent(context, PostCommentActivity::class.java).apply {
                putExtra(EXTRA_USER_ID, userId)
            }
            context.startActivity(intent)
        }
    }
}
