/*
 * Shows the posts of one user on their personal page through a PostsListView that
 * UserPagePresenter feeds. The user id can arrive before or after the view exists. setUserId
 * stores the id in the presenter and loads only if the view is already there. onViewCreated loads
 * only if an id is already set. Either order therefore loads once both are present. Each load
 * first sets owner mode by comparing the id with the signed-in user's.
 */
package app.shared.main.core.module.circle.personal.page.post

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.circle.model.CirclePost
import app.ui.statusbar.BaseFragment
import app.user.UserManager
import app.user.page.UserPagePresenter
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.circle.posts.details.PostsDetailsActivity
import com.talraro.huixue.japan.ui.circle.posts.list.PostsListView

/**
 * 个人主页的「动态」页：该用户发布的动态
 */
class PostFragment : BaseFragment() {
    /**
     * Holds the user id and serves as the list's data source; an id of 0 means no user has been
     * set yet.
     */
    private val presenter = UserPagePresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.circle_personal_post_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<PostsListView>(R.id.postsListView).apply {
            setBaseDataSource(presenter)
            config.setLoadMoreEnabled(true)
            setOnListener(object : PostsListView.PostsListListener {
                override fun onPostClick(postsBean: CirclePost) {
                    PostsDetailsActivity.start(view.context, postsBean.postId, true)
                }
            })
        }
        if (presenter.userId != 0) load()
    }

    fun setUserId(userId: Int) {
        presenter.userId = userId
        if (view != null) load()
    }

    private fun load() {
        requireView().findViewById<PostsListView>(R.id.postsListView).apply {
            // When no one is signed in, the right side is null, so the comparison is false and
            // owner mode is off.
            config.setOwnerMode(presenter.userId == UserManager.getUserInfo()?.id)
            loadData()
        }
    }
}
