/*
 * Shows the same pull-to-refresh, paged PostsListView as the comment screen, but for the hot
 * layout and fed by the ListPagePresenter from app.paging.second, with the user id taken from the
 * launch intent. onCreate sets up the back button and the two-way refresh link: a swipe triggers
 * refresh, and the list reports loading back through setSwipeRefresh. It enables paging, sets
 * owner mode, attaches the listener, and only then calls loadData. A tapped post opens
 * PostsDetailsActivity.
 */
package com.talraro.huixue.japan.ui.circle.personal.post.hot

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.circle.model.CirclePost
import app.paging.second.ListPagePresenter
import app.ui.statusbar.StatusBarActivity
import app.user.UserManager
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.circle.posts.details.PostsDetailsActivity
import com.talraro.huixue.japan.ui.circle.posts.list.PostsListView

class PostHotActivity : StatusBarActivity() {
    /**
     * The extra is read lazily on first access inside onCreate; a missing extra or null intent
     * yields 0.
     */
    @get:JvmName("intentUserId") // Context has a hidden getUserId()
    private val userId by lazy { intent?.getIntExtra(EXTRA_USER_ID, 0) ?: 0 }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.circle_personal_post_hot_activity)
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
        // Owner mode, set just above, is on only when the signed-in user's id equals userId; with
        // no signed-in user the null comparison is false.
        findViewById<PostsListView>(R.id.postsListView).setOnListener(object :
            PostsListView.PostsListListener {
            override fun setSwipeRefresh(loading: Boolean) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = loading
            }

            override fun onLoadingChanged(loading: Boolean) {
                setLoadingVisible(loading)
            }

            // The post id of the tapped item is handed on with the flag true.
            override fun onPostClick(postsBean: CirclePost) {
                PostsDetailsActivity.start(this@PostHotActivity, postsBean.postId, true)
            }
        })
        findViewById<PostsListView>(R.id.postsListView).loadData()
    }

    companion object {
        private const val EXTRA_USER_ID = "intent_userId"
        /**
         * Stores userId under EXTRA_USER_ID, matching the key the lazy property reads, and starts
         * this activity.
         */
        fun start(context: Context, userId: Int) {
            val intent = Intent(context, PostHotActivity::class.java).apply {
                putExtra(EXTRA_USER_ID, userId)
            }
            context.startActivity(intent)
        }
    }
}
