/*
 * Shows a user's profile home page: capped previews of the circles they created and follow, and
 * buttons that open the full circle lists and the posts they liked, collected or commented on. The
 * user id may arrive before or after the view exists. onViewCreated loads if an id is already set,
 * and setUserId loads at once if the view is there, so either order ends loaded. Loading only
 * hands the id to the two list views.
 */
package app.shared.main.core.module.circle.personal.page.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.statusbar.BaseFragment
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.circle.personal.fragment.detail.FollowCircleActivity
import com.talraro.huixue.japan.ui.circle.personal.fragment.detail.MyCircleActivity
import com.talraro.huixue.japan.ui.circle.personal.post.collect.PostCollectActivity
import com.talraro.huixue.japan.ui.circle.personal.post.comment.PostCommentActivity
import com.talraro.huixue.japan.ui.circle.personal.post.like.PostLikeActivity
import com.talraro.huixue.japan.ui.circle.type.teacher.detail.FollowCircleListView
import com.talraro.huixue.japan.ui.circle.type.teacher.detail.MyCircleListView

/**
 * 个人主页的「主页」页：该用户创建和关注的圈子（前几个），以及点赞、收藏、评论过的动态
 */
class DetailFragment : BaseFragment() {
    /**
     * 0 means no user is set yet, and onViewCreated skips loading while it is 0.
     */
    private var userId = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.circle_personal_detail_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both previews get previewSize, 4, as their maximum size.
        view.findViewById<MyCircleListView>(R.id.myCircleListView).setMaxSize(previewSize)
        view.findViewById<FollowCircleListView>(R.id.followCircleListView).setMaxSize(previewSize)
        // The listeners read userId when clicked, not now, so an id set after this still opens the
        // right user's page.
        view.findViewById<View>(R.id.btn_myCircle).setOnClickListener { MyCircleActivity.start(view.context, userId) }
        view.findViewById<View>(R.id.btn_followCircle).setOnClickListener { FollowCircleActivity.start(view.context, userId) }
        view.findViewById<View>(R.id.btn_postLike).setOnClickListener { PostLikeActivity.start(view.context, userId) }
        view.findViewById<View>(R.id.btn_postCollect).setOnClickListener { PostCollectActivity.start(view.context, userId) }
        view.findViewById<View>(R.id.btn_postComment).setOnClickListener { PostCommentActivity.start(view.context, userId) }
        if (userId != 0) load()
    }

    fun setUserId(userId: Int) {
        this.userId = userId
        // Before the view exists, the id is only stored and onViewCreated loads it later; calling
        // load here would throw in requireView.
        if (view != null) load()
    }

    private fun load() {
        requireView().findViewById<MyCircleListView>(R.id.myCircleListView).userId = userId
        requireView().findViewById<FollowCircleListView>(R.id.followCircleListView).userId = userId
    }

    companion object {
        private const val previewSize = 4
    }
}
