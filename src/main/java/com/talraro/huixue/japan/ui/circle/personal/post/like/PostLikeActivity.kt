/*
 * Shows a paged list of circle posts for the user id carried in the launch intent, with a back
 * button and pull-to-refresh. start() puts the id into an Intent extra. onCreate reads the id back
 * through a lazily cached getter and hands it to a data source attached to postsListView. It turns
 * on owner mode when the id matches the signed-in user, then calls loadData. Refresh gestures and
 * the list's callbacks are routed to swipeRefreshLayout, the loading indicator and the post
 * details screen.
 */
package com.talraro.huixue.japan.ui.circle.personal.post.like

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.circle.postlist.PostListPresenter as PostLikeDataSource
import app.ui.statusbar.StatusBarActivity
import app.user.UserManager
import app.circle.model.CirclePost
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.circle.posts.details.PostsDetailsActivity
import com.talraro.huixue.japan.ui.circle.posts.list.PostsListView
import kotlinx.android.synthetic.main.circle_personal_post_like_activity.*

class PostLikeActivity : StatusBarActivity() {

    companion object Launcher {
        private val EXTRA_KEY: String = "intent_userId"

        fun start(context: Context, userId: Int) {
            val starter = Intent(context, PostLikeActivity::class.java)
            starter.putExtra(EXTRA_KEY, userId)
            context.startActivity(starter)
        }
    }


    // Read once on first access and then cached; a null intent or a missing extra gives 0, so a
    // launch that bypasses start() queries user id 0.
    private val lazyUserId = lazy { intent?.getIntExtra(EXTRA_KEY, 0) ?: 0 }

    private fun userIdExtra(): Int {
        return lazyUserId.value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.circle_personal_post_like_activity)
        setDarkStatusBar(true)

        btn_back.setOnClickListener { finish() }

        swipeRefreshLayout.setOnRefreshListener {
            postsListView.refresh()
        }

        // The user id is set before the data source is attached, so the first loadData below
        // already asks for that user's posts.
        val dataSource = PostLikeDataSource()
        dataSource.userId = userIdExtra()
        postsListView.setBaseDataSource(dataSource)

        postsListView.config.isLoadMoreEnabled = true
        postsListView.config.isPullRefreshEnabled = true


        // The list belongs to the current user only when a user is signed in and the ids match
        val userId = userIdExtra()
        val userInfo = UserManager.getUserInfo()
        // Needs userIdExtra() to be valid here; with no signed-in user, takeIf is never reached and
        // the flag is false.
        postsListView.config.setOwnerMode(userInfo?.takeIf { userId == it.userId } != null)

        // setSwipeRefresh lets the list stop the same swipeRefreshLayout spinner whose gesture
        // calls refresh() above.
        postsListView.setOnListener(object : PostsListView.PostsListListener {
            override fun onPostClick(postsBean: CirclePost) {
                PostsDetailsActivity.start(this@PostLikeActivity, postsBean.postId, true)
            }

            override fun onLoadingChanged(isLoading: Boolean) {
                setLoadingVisible(isLoading)
            }

            override fun setSwipeRefresh(refreshing: Boolean) {
                swipeRefreshLayout.isRefreshing = refreshing
            }
        })

        postsListView.loadData()
    }

}
