package com.talraro.huixue.japan.ui.video.teacher.detail

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.circle.model.CircleBean
import app.api.lesson.CoursesVideoFabulousRequest
import app.api.lesson.SaveVideoNumRequest
import app.ui.statusbar.StatusBarActivity
import app.user.UserManager
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.cc.CCVideoView
import com.talraro.huixue.japan.ui.account.login.LoginActivity
import com.talraro.huixue.japan.ui.circle.type.CircleBaseActivity
import kotlinx.android.synthetic.main.teacher_video_detail_activity.*

class TeacherVideoDetailActivity : StatusBarActivity() {

    // Keys for the intent extras that start writes and the lazy properties below read back, so
    // each pair must use the same constant.
    companion object {
        private val intentIdKey = "intent_id"
        private val intentVideoIdKey = "intent_videoId"
        private val intentPictureKey = "intent_picture"

        private val intentVideoNameKey = "intent_videoName"
        private val intentTeacherNameKey = "intent_teacherName"
        private val intentCircleIdKey = "intent_ringId"
        private val intentTeacherIdKey = "intent_teacherId"

        /**
         * Packs all seven values into the intent under the keys above and launches the screen; ids
         * travel as Int extras and the rest as String extras.
         */
        fun start(
            context: Context,
            id: Int,
            videoId:String,
            picture: String,
            videoName:String,
            teacherName:String,
            circleId:Int,
            teacherId:Int,
        ) {
            val intent = Intent(context, TeacherVideoDetailActivity::class.java)
            intent.putExtra(intentIdKey, id)
            intent.putExtra(intentVideoIdKey,videoId)
            intent.putExtra(intentPictureKey, picture)

            intent.putExtra(intentVideoNameKey,videoName)
            intent.putExtra(intentTeacherNameKey,teacherName)
            intent.putExtra(intentCircleIdKey,circleId)
            intent.putExtra(intentTeacherIdKey,teacherId)
            context.startActivity(intent)
        }
    }

    // Falls back to 0 when the extra is missing; this id keys the play-count request, the like
    // request and the comment view.
    private val id: Int by lazy {
        intent.getIntExtra(intentIdKey, 0)
    }

    // getStringExtra gives null when the extra is absent, and videoId and picture are passed
    // unchanged to setVideo.
    private val videoId by lazy {
        intent.getStringExtra(intentVideoIdKey)
    }
    private val picture by lazy {
        intent.getStringExtra(intentPictureKey)
    }

    private val videoName by lazy {
        intent.getStringExtra(intentVideoNameKey)
    }
    private val teacherName by lazy {
        intent.getStringExtra(intentTeacherNameKey)
    }
    // Defaults to 0 when missing; it feeds both the circle button and the video list.
    private val circleId: Int by lazy {
        intent.getIntExtra(intentCircleIdKey,0)
    }
    private val teacherId: Int by lazy {
        intent.getIntExtra(intentTeacherIdKey,0)
    }

    // While the screen is not in portrait, a finish call (such as Back in fullscreen) only
    // switches to portrait and keeps the activity open; a later call in portrait actually closes
    // it.
    override fun finish() {
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            super.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.teacher_video_detail_activity)
        setDarkStatusBar(true)
        titleBarView.setup()



        // Inline player height is 16:9 of the screen width using integer division, e.g. w = 1080
        // gives 1080 * 9 / 16 = 607.
        val w = resources.displayMetrics.widthPixels
        ccVideoView.setVideoSize(w, w * 9 / 16)
        ccVideoView.setVideo(videoId,picture)
        // The listener turns player events into layout switches and play counting.
        ccVideoView.setOnListener(object : CCVideoView.Listener {
            override fun onFullScreenChanged(isNormalSize: Boolean) {
                // True restores the inline 16:9 layout with title bar and bottom panel, false
                // expands the player to fill the screen and hides them.
                if (isNormalSize) {
                    v_top.visibility = View.VISIBLE
                    v_bottom.visibility = View.VISIBLE
                    titleBarView.visibility = View.VISIBLE
                    ccVideoView.setVideoSize(w, w * 9 / 16)
                    // Writing the same params object back through the setter makes the view lay
                    // out again with the changed width and height.
                    v_top.layoutParams.also {
                        it.width = ViewGroup.LayoutParams.MATCH_PARENT
                        it.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        v_top.layoutParams = it
                    }
                } else {
                    v_top.visibility = View.VISIBLE
                    v_bottom.visibility = View.GONE
                    titleBarView.visibility = View.GONE
                    // MATCH_PARENT is passed as the video size so the player fills the screen
                    // rather than using a pixel size.
                    ccVideoView.setVideoSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    v_top.layoutParams.also {
                        it.width = ViewGroup.LayoutParams.MATCH_PARENT
                        it.height = ViewGroup.LayoutParams.MATCH_PARENT
                        v_top.layoutParams = it
                    }
                }
            }

            // Every play start posts one play-count request; only a successful reply reloads the
            // comment view, which then reports the new watch count through onWatchSize.
            override fun onPlayStart() {
                //记录播放次数
                SaveVideoNumRequest(id).onSuccess { _, data, _ ->
                    if (data.isSuccess) {
                        videoCommentView.reloadComments()
                    }
                }.executePost()
            }
        })
        btn_circle.setOnClickListener {
            // Opens the teacher-kind circle for this video's circleId, passing an empty string as
            // the third argument.
            CircleBaseActivity.start(this,circleId,"",CircleBean.kinds.teacher)
        }

        tv_videoName.setText(videoName)
        tv_teacherName.setText(teacherName)


        videoListView.circleId = circleId

        // The comment view loads data for this course video id and reports counts and like state
        // through the callbacks set below.
        videoCommentView.coursesVideoId = id
        // One comment count updates two labels: the header text with its 条评论 suffix and the plain
        // number beside the comment button.
        videoCommentView.onCommentSize = {
            tv_commentSize.setText("${it}条评论")
            tv_comment.setText(it.toString())
        }
        videoCommentView.onLikeSize = {
            tv_like.setText(it.toString())
        }
        videoCommentView.onWatchSize = {
            tv_watch.setText(it.toString())
        }
        // The icon follows the like state the comment view reports, and the like button reads that
        // same state back when building its request.
        videoCommentView.onLikeState = {
            if (it) {
                btn_like.setImageResource(R.drawable.video_comment_like_1)
            } else {
                btn_like.setImageResource(R.drawable.video_comment_like_0)
            }
        }
        // A signed-out user is sent to the login screen and no input dialog opens.
        btn_comment.setOnClickListener {
            if (!UserManager.isLoggedIn()) {
                startActivity(Intent(this, LoginActivity::class.java))
                return@setOnClickListener
            }
            videoCommentView.showInputDialog()
        }
        btn_like.setOnClickListener {
            if (!UserManager.isLoggedIn()) {
                startActivity(Intent(this, LoginActivity::class.java))
                return@setOnClickListener
            }
            setLoadingVisible(true)
            // Sends the opposite of the current state, so a liked video (true) is sent false to
            // unlike it; the loading indicator is hidden on both success and failure, and a
            // success reloads the comment view to refresh count and icon.
            CoursesVideoFabulousRequest(id, !videoCommentView.likeState).onSuccess { _, data, _ ->
                setLoadingVisible(false)
                if (data.isSuccess) {
                    videoCommentView.reloadComments()
                } else {
                    ToastUtil.showToast(data.message)
                }
            }.onFailure {
                setLoadingVisible(false)
                ToastUtil.showToast(it.message)
            }.executePost()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released when the activity is destroyed, while onPause and onResume below
        // only pause and resume playback.
        ccVideoView.release()
    }

    override fun onPause() {
        super.onPause()
        ccVideoView.pause()
    }

    override fun onResume() {
        super.onResume()
        ccVideoView.resume()
    }

}
