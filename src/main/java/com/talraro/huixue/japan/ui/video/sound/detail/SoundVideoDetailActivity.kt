/*
 * Shows one open course video: the teacher and course details passed in at launch, a player sized
 * to the screen width, and a comment view whose callbacks fill the counters and like icon on the
 * page. Launch goes through start, which puts the bean in the Intent, and the lazy bean reads it
 * back on first use in onCreate. Full screen hides the title bar and bottom panel and stretches
 * the top container, and normal size restores a 16:9 player. The like and comment buttons send
 * guests to login first. The player pauses, resumes and is released along with the activity.
 */
package com.talraro.huixue.japan.ui.video.sound.detail

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talraro.huixue.japan.R
import app.circle.model.CircleBean
import app.api.lesson.CoursesVideoFabulousRequest
import app.api.lesson.SaveVideoNumRequest
import com.talraro.huixue.japan.api.main.bean.OpenCourseBean
import com.talraro.huixue.japan.cc.CCVideoView
import com.talraro.huixue.japan.common.view.TitleBarView
import app.imageloader.ImageLoader
import app.ui.statusbar.StatusBarActivity
import app.user.UserManager
import app.util.ToastUtil
import com.talraro.huixue.japan.ui.account.login.LoginActivity
import com.talraro.huixue.japan.ui.circle.type.CircleBaseActivity
import com.talraro.huixue.japan.ui.video.comment.VideoCommentView
import de.hdodenhof.circleimageview.CircleImageView

/**
 * 视频详情页面
 */
class SoundVideoDetailActivity : StatusBarActivity() {

    companion object {

        /**
         * Key shared by start and the lazy bean reader, so both must keep using this same string.
         */
        private const val EXTRA_BEAN = "intent_bean"

        fun start(context: Context, openCourseBean: OpenCourseBean) {
            val intent = Intent(context, SoundVideoDetailActivity::class.java)
            intent.putExtra(EXTRA_BEAN, openCourseBean)
            context.startActivity(intent)
        }

    }

    /**
     * Read on first access, in onCreate; if the activity is opened without this extra, the cast of
     * null to the non-null type throws.
     */
    private val bean: OpenCourseBean by lazy {
        intent.getSerializableExtra(EXTRA_BEAN) as OpenCourseBean
    }

    /**
     * When the requested orientation is anything but portrait, this call only forces portrait and
     * returns, so the page closes on a later finish once portrait is set.
     */
    override fun finish() {
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            super.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sound_video_detail_activity)

        setDarkStatusBar(true)
        findViewById<TitleBarView>(R.id.titleBarView).setup()

        ImageLoader.loadFromActivity(
            this,
            bean.avatar,
            findViewById<CircleImageView>(R.id.iv_head)
        )
        findViewById<TextView>(R.id.tv_teacherName).text = bean.teacherName
        findViewById<TextView>(R.id.tv_teacherDesc).text = bean.teacherDesc
        findViewById<TextView>(R.id.tv_name).text = bean.name

        // The player keeps a 16:9 box from the width in pixels, e.g. 1080 wide gives 1080 * 9 / 16
        // = 607 high, since integer division drops the fraction.
        val screenWidth = resources.displayMetrics.widthPixels
        findViewById<CCVideoView>(R.id.ccVideoView).apply {
            setVideoSize(screenWidth, screenWidth * 9 / 16)
            setVideo(bean.videoUrl, "")
            setOnListener(object : CCVideoView.Listener {
                // True means the player has returned to normal size and the page layout is
                // restored; false means full screen, so everything except the player's container
                // is hidden.
                override fun onFullScreenChanged(isNormalSize: Boolean) {
                    if (isNormalSize) {
                        this@SoundVideoDetailActivity.findViewById<FrameLayout>(R.id.v_bottom).visibility = View.VISIBLE
                        this@SoundVideoDetailActivity.findViewById<TitleBarView>(R.id.titleBarView).visibility = View.VISIBLE

                        this@SoundVideoDetailActivity.findViewById<CCVideoView>(R.id.ccVideoView).apply {
                            setVideoSize(
                                screenWidth,
                                screenWidth * 9 / 16
                            )
                        }
                        // Wrapping content lets the top container shrink back to the player's 16:9
                        // height after full screen.
                        this@SoundVideoDetailActivity.findViewById<FrameLayout>(R.id.v_top).apply {
                            val lp = layoutParams
                            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            layoutParams = lp
                        }
                    } else {
                        this@SoundVideoDetailActivity.findViewById<FrameLayout>(R.id.v_bottom).visibility = View.GONE
                        this@SoundVideoDetailActivity.findViewById<TitleBarView>(R.id.titleBarView).visibility = View.GONE

                        // Here the player gets the MATCH_PARENT constants in place of pixel sizes,
                        // and the top container is set to fill the window so the player can cover
                        // it.
                        this@SoundVideoDetailActivity.findViewById<CCVideoView>(R.id.ccVideoView).apply {
                            setVideoSize(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        }
                        this@SoundVideoDetailActivity.findViewById<FrameLayout>(R.id.v_top).apply {
                            val lp = layoutParams
                            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
                            layoutParams = lp
                        }
                    }
                }

                override fun onPlayStart() {
                    // When playback starts, the view count is reported to the server, and the
                    // comment view reloads only on a successful reply so the shown counts refresh;
                    // a failure is ignored silently.
                    SaveVideoNumRequest(bean.coursesVideoId)
                        .onSuccess { _, data, _ ->
                            if (data.isSuccess) {
                                this@SoundVideoDetailActivity.findViewById<VideoCommentView>(R.id.videoCommentView).reloadComments()
                            }
                        }
                        .executePost()
                }
            })
        }

        // Opens the circle linked to this course as a normal circle, with an empty string as the
        // third argument.
        findViewById<LinearLayout>(R.id.btn_circle).setOnClickListener {
            CircleBaseActivity.start(
                this,
                bean.circleId,
                "",
                CircleBean.kinds.normal
            )
        }

        // The comment view owns the counts and the like state, and reports them through these
        // callbacks. This activity only mirrors them in the header views, and the like button
        // reads likeState back from the view.
        findViewById<VideoCommentView>(R.id.videoCommentView).apply {
            coursesVideoId = bean.coursesVideoId
            // A count of 5 shows "5条评论" in the header and "5" beside the comment button.
            onCommentSize = {
                this@SoundVideoDetailActivity.findViewById<TextView>(R.id.tv_commentSize).text = "${it}条评论"
                this@SoundVideoDetailActivity.findViewById<TextView>(R.id.tv_comment).text = "$it"
            }
            onLikeSize = {
                this@SoundVideoDetailActivity.findViewById<TextView>(R.id.tv_like).text = "$it"
            }
            onWatchSize = {
                this@SoundVideoDetailActivity.findViewById<TextView>(R.id.tv_watch).text = "$it"
            }
            // The icon follows the state reported by the comment view, so it changes only after
            // the view reports a new state, not when the button is tapped.
            onLikeState = {
                if (it) {
                    this@SoundVideoDetailActivity.findViewById<ImageView>(R.id.btn_like).setImageResource(R.drawable.video_comment_like_1)
                } else {
                    this@SoundVideoDetailActivity.findViewById<ImageView>(R.id.btn_like).setImageResource(R.drawable.video_comment_like_0)
                }
            }
        }

        // Guests are sent to login and get no input dialog; they must tap again after logging in.
        findViewById<ImageView>(R.id.btn_comment).setOnClickListener {
            if (!UserManager.isLogin()) {
                startActivity(Intent(this, LoginActivity::class.java))
                return@setOnClickListener
            }
            findViewById<VideoCommentView>(R.id.videoCommentView).showInputDialog()
        }

        findViewById<ImageView>(R.id.btn_like).setOnClickListener {
            if (!UserManager.isLogin()) {
                startActivity(Intent(this, LoginActivity::class.java))
                return@setOnClickListener
            }
            // The loading indicator stays until the success or failure callback hides it.
            setLoadingVisible(true)
            // Sends the opposite of the current state: if likeState is true, false is sent, which
            // unlikes the video. Nothing changes on screen until reloadComments runs and the
            // callbacks report the new counts and state.
            CoursesVideoFabulousRequest(
                bean.coursesVideoId,
                !findViewById<VideoCommentView>(R.id.videoCommentView).likeState
            )
                .onSuccess { _, data, _ ->
                    setLoadingVisible(false)
                    if (data.isSuccess) {
                        findViewById<VideoCommentView>(R.id.videoCommentView).reloadComments()
                    } else {
                        // When the server rejects the request, its message is shown and the counts
                        // stay as they were.
                        ToastUtil.show(data.message)
                    }
                }
                .onFailure { e ->
                    setLoadingVisible(false)
                    // Network or request errors show the exception's message instead.
                    ToastUtil.show(e.message)
                }
                .executePost()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released after super.onDestroy; the view is still found because the
        // content view is still attached to the activity.
        findViewById<CCVideoView>(R.id.ccVideoView).release()
    }

    override fun onPause() {
        super.onPause()
        // Playback pauses whenever the activity leaves the foreground, and resumes in onResume.
        findViewById<CCVideoView>(R.id.ccVideoView).pause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<CCVideoView>(R.id.ccVideoView).resume()
    }

}
