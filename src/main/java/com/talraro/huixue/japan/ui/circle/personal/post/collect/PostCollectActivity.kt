/*
 * Shows a paged, pull-to-refresh post list for one user id passed through start(). onCreate builds
 * a UserLoaderPresenter holding that id and sets it as the list's data source. The swipe gesture
 * calls refresh() on the list. The list reports loading, refresh state and post clicks back
 * through its listener, and setSwipeRefresh is what stops the spinner. loadData() runs last, after
 * the source, config and listener are set.
 */
package com.talraro.huixue.japan.ui.circle.personal.post.collect

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.user.UserManager
import app.circle.model.CirclePost
import app.ui.statusbar.StatusBarActivity
import app.user.loader.UserLoaderPresenter
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.circle.posts.details.PostsDetailsActivity
import com.talraro.huixue.japan.ui.circle.posts.list.PostsListView

class PostCollectActivity : StatusBarActivity() {

    companion object {
        private const val USER_ID_EXTRA_KEY = "intent_userId"

        fun start(context: Context, userId: Int) {
            val intent = Intent(context, PostCollectActivity::class.java)
            intent.putExtra(USER_ID_EXTRA_KEY, userId)
            context.startActivity(intent)
        }
    }

    @get:JvmName("intentUserId") // Context has a hidden getUserId()
    private val userId: Int by lazy {
        // The id is 0 when the extra is absent.
        this.intent?.getIntExtra(USER_ID_EXTRA_KEY, 0) ?: 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.circle_personal_post_collect_activity)
        setDarkStatusBar(true)

        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            findViewById<PostsListView>(R.id.postsListView).refresh()
        }

        val presenter = UserLoaderPresenter().also {
            it.userId = userId
        }
        findViewById<PostsListView>(R.id.postsListView).also {
            it.setBaseDataSource(presenter)
            it.config.isPullRefreshEnabled = true
            it.config.isLoadMoreEnabled = true
            // Only the owner of this collection may delete entries
            it.config.isOwnerMode = userId == UserManager.userInfo()?.userId()
            it.setOnListener(object : PostsListView.PostsListListener {
                override fun onLoadingChanged(loading: Boolean) {
                    setLoadingVisible(loading)
                }

                override fun setSwipeRefresh(refreshing: Boolean) {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                        refreshing

                }

                override fun onPostClick(postsBean: CirclePost) {
                    PostsDetailsActivity.start(this@PostCollectActivity, postsBean.postId, true)
                }

            })
            it.loadData()
        }
    }

}
