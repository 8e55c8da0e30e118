/*
 * Drives the video screens under Robolectric against the shared Backend server. It covers a
 * teacher video's counts, likes, comments, replies and deletes, and an open course video's comment
 * list, playback speed and guest redirect. It also covers a short video's loop, save and exit, and
 * a voice message view. Screens are opened through the Screens helpers host and started, and each
 * step waits with Backend.waitFor until server replies reach the views. The comments extension
 * lays the comment list out at a large fixed size, so every row, footer included, is a child that
 * can be read or clicked.
 */
package com.talraro.huixue.japan.ui.video

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.urls.FileUtil
import app.user.UserManager
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.google.gson.JsonObject
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.api.main.bean.OpenCourseBean
import com.talraro.huixue.japan.common.media.audio.play.AudioPlayView
import com.talraro.huixue.japan.common.media.video.play.small.SmallVideoPlayActivity
import com.talraro.huixue.japan.ui.account.login.LoginActivity
import com.talraro.huixue.japan.ui.circle.type.CircleBaseActivity
import com.talraro.huixue.japan.ui.learn.exercise.Screens.app
import com.talraro.huixue.japan.ui.learn.exercise.Screens.find
import com.talraro.huixue.japan.ui.learn.exercise.Screens.host
import com.talraro.huixue.japan.ui.learn.exercise.Screens.idle
import com.talraro.huixue.japan.ui.learn.exercise.Screens.login
import com.talraro.huixue.japan.ui.learn.exercise.Screens.rows
import com.talraro.huixue.japan.ui.learn.exercise.Screens.started
import com.talraro.huixue.japan.ui.learn.exercise.Screens.text
import com.talraro.huixue.japan.ui.video.sound.detail.SoundVideoDetailActivity
import com.talraro.huixue.japan.ui.video.teacher.detail.TeacherVideoDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import testsupport.Backend
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoTest {
    /**
     * One lazily started server serves the JVM; the open course test adds rows to its store
     * directly.
     */
    private val server = Backend.start()

    @Before
    fun setUp() {
        ShadowToast.reset()
        login(1)
    }

    /** The comment list's rows (comments, replies) and its footer, laid out. */
    private fun Activity.comments(): List<String> {
        val list = findViewById<RecyclerView>(R.id.videoCommentView)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { list.getChildAt(it).let { row -> (row.findViewById<TextView>(R.id.tv_content) ?: row as TextView).text.toString() } }
    }

    /**
     * Writes into the latest dialog's comment field and sends, so the comment dialog must already
     * be showing.
     */
    private fun Activity.comment(text: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_comment).setText(text)
        dialog.findViewById<View>(R.id.btn_send).performClick()
    }

    @Test
    fun aTeacherVideoCountsViewsAndTakesLikesCommentsRepliesAndDeletes() {
        TeacherVideoDetailActivity.start(host(), 1, "course-a", "video1.png", "五十音 あ行", "山田老师", 1, 2)
        val video = started<TeacherVideoDetailActivity>()
        // The footer 没有更多了 coming last means the comments have loaded.
        Backend.waitFor { video.comments().last() == "没有更多了" }
        // Video 1 starts with 2 comments, 1 like and 12 views.
        assertEquals(listOf("2条评论", "1", "12"), listOf(video.text(R.id.tv_commentSize), video.text(R.id.tv_like), video.text(R.id.tv_watch)))
        assertEquals(listOf("注意あ和お的口型区别。", "樱花同学 回复 山田老师：谢谢老师！", "没有更多了"), video.comments())
        assertEquals(listOf("五十音 あ行", "五十音 か行"), video.findViewById<RecyclerView>(R.id.videoListView).rows(R.id.tv_title))

        // Liking raises the count and swaps the icon to video_comment_like_1; a second click takes
        // the like back.
        val like = video.findViewById<ImageView>(R.id.btn_like)
        like.performClick()
        Backend.waitFor { video.text(R.id.tv_like) == "2" }
        assertEquals(R.drawable.video_comment_like_1, shadowOf(like.drawable).createdFromResId)
        like.performClick()
        Backend.waitFor { video.text(R.id.tv_like) == "1" }

        // Starting playback counts one view, taking 12 to 13.
        video.findViewById<View>(R.id.ccVideoView).findViewById<View>(R.id.btn_start).performClick()
        Backend.waitFor { video.text(R.id.tv_watch) == "13" }

        // A new comment goes to the top and raises the count to 3.
        video.findViewById<View>(R.id.btn_comment).performClick()
        video.comment("好的")
        Backend.waitFor { video.text(R.id.tv_commentSize) == "3条评论" }
        assertEquals("好的", video.comments()[0])

        // Clicking a comment's row, two levels above its text, opens the reply dialog hinted with
        // the author's name. The reply is listed after the existing reply, at index 3.
        video.findViewById<View>(R.id.videoCommentView).find("注意あ和お的口型区别。")!!.let { (it.parent.parent as View).performClick() }
        idle()
        assertEquals("回复 山田老师", ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_comment).hint)
        video.comment("明白了")
        Backend.waitFor { video.text(R.id.tv_commentSize) == "4条评论" }
        assertEquals("樱花同学 回复 山田老师：明白了", video.comments()[3])

        // Clicking the comment user 1 posted asks to delete it; confirming brings the count back
        // to 3.
        video.findViewById<View>(R.id.videoCommentView).find("好的")!!.let { (it.parent.parent as View).performClick() }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Backend.waitFor { video.text(R.id.tv_commentSize) == "3条评论" }

        // The circle button starts the circle screen with circle 1, and the intent is read from
        // the application's queue.
        video.findViewById<View>(R.id.btn_circle).performClick()
        val circle = shadowOf(app).nextStartedActivity
        assertEquals(CircleBaseActivity::class.java.name, circle.component?.className)
        assertEquals(1, circle.getIntExtra("intent_circleId", 0))
    }

    @Test
    fun anOpenCourseVideoPagesItsCommentsChangesSpeedAndSendsGuestsToLogin() {
        // Twenty-five top-level comments, parentId 0, on video 2 give 26 rows with the footer,
        // newest first, so 第1条 sits at index 24.
        for (i in 1..25) server.store().insert("videoComments", JsonObject().apply {
            addProperty("coursesVideoId", 2); addProperty("stuId", 2); addProperty("parentId", 0); addProperty("content", "第${i}条")
        })
        SoundVideoDetailActivity.start(host(), OpenCourseBean().apply { coursesVideoId = 2; circleId = 1; videoUrl = "course-ka"; name = "五十音 か行" })
        val video = started<SoundVideoDetailActivity>()
        Backend.waitFor { video.comments().last() == "没有更多了" }
        val rows = video.comments()
        assertEquals(26, rows.size)
        assertEquals(listOf("第25条", "第1条"), listOf(rows.first(), rows[24]))

        val player = video.findViewById<View>(R.id.ccVideoView)
        // Choosing btn_multiple3 in the speed popup sets the player to 1.5x and labels the button
        // 1.5X.
        player.findViewById<View>(R.id.btn_speed).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.btn_multiple3).performClick()
        assertEquals(1.5f, player.findViewById<PlayerView>(R.id.playerView).player!!.playbackParameters.speed)
        assertEquals("1.5X", (player.findViewById<TextView>(R.id.btn_speed)).text.toString())

        // After logout, liking sends the guest to the login screen instead.
        UserManager.logout()
        video.findViewById<View>(R.id.btn_like).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun aShortVideoLoopsSavesACopyOnALongPressAndLeavesOnATap() {
        // A connected Wi-Fi network and the storage permission are set before the screen opens.
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val url = "${server.baseUrl()}/cc/video?videoId=course-a"
        SmallVideoPlayActivity.start(host(), url)
        val screen = started<SmallVideoPlayActivity>()
        val view = screen.findViewById<PlayerView>(R.id.playerView)
        // The short video repeats one item.
        assertEquals(Player.REPEAT_MODE_ONE, view.player!!.repeatMode)

        fun touch(action: Int) = view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10f, 10f, 0))
        // Holding between down and up makes a long press, which asks to save; confirming downloads
        // a copy and toasts 保存成功.
        touch(MotionEvent.ACTION_DOWN)
        idle(1_000)
        touch(MotionEvent.ACTION_UP)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Backend.waitFor { ShadowToast.getTextOfLatestToast() == "保存成功" }
        // The copy lands where FileUtil names it from the url, and no .temp file under
        // cacheDir/SmallVideoDownload is left behind.
        val copy = FileUtil.fileOf(FileUtil.nameOf(url))
        assertTrue(copy.length() > 0)
        assertFalse(File(screen.cacheDir.path + "/SmallVideoDownload" + copy.path + ".temp").exists())

        // A quick tap leaves the screen.
        touch(MotionEvent.ACTION_DOWN)
        touch(MotionEvent.ACTION_UP)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aVoiceMessagePlaysWithItsLength() {
        val screen = host()
        val voice = AudioPlayView(screen)
        screen.setContentView(voice)
        // A 3000 ms length shows as 3", and clicking starts playback, so the icon becomes an
        // AnimationDrawable.
        voice.setAudio("${server.baseUrl()}/cc/video?videoId=course-a", 3_000)
        assertEquals("3\"", (voice.findViewById<TextView>(R.id.tv_audio_time)).text.toString())
        voice.performClick()
        idle()
        assertTrue(voice.findViewById<ImageView>(R.id.iv_audio).drawable is AnimationDrawable)
    }
}
