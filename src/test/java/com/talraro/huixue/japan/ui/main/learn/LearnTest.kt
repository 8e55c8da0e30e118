/*
 * Exercises the learn tab of the main screen: the class banner, the menu entries it drives, replay
 * rows with watch progress, downloads and the lesson video player. learnTab() opens the tab and
 * lays out the replay list. The replay and desc helpers walk from a row's title up to the row, to
 * read it or tap it. Network state is set through the shadow ConnectivityManager before each
 * player opens, because what the player shows on start depends on it. Started screens are taken in
 * order from the application's queue through started() or nextIntent().
 */
package com.talraro.huixue.japan.ui.main.learn

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.main.core.base.download.manager.DownloadInfo
import app.main.core.base.download.manager.FileMangerUtils
import app.main.core.base.util.gensee.GenseeVodUtil
import app.shared.main.core.player.vod.VodProgressStore
import app.user.UserManager
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.cc.download.CCDownloadActivity
import com.talraro.huixue.japan.gensee.live.GenseeLiveActivity
import com.talraro.huixue.japan.gensee.vod.GenseeVodActivity
import com.talraro.huixue.japan.ui.learn.exercise.Screens.app
import com.talraro.huixue.japan.ui.learn.exercise.Screens.find
import com.talraro.huixue.japan.ui.learn.exercise.Screens.host
import com.talraro.huixue.japan.ui.learn.exercise.Screens.idle
import com.talraro.huixue.japan.ui.learn.exercise.Screens.login
import com.talraro.huixue.japan.ui.learn.exercise.Screens.rows
import com.talraro.huixue.japan.ui.learn.exercise.Screens.started
import com.talraro.huixue.japan.ui.learn.exercise.Screens.text
import com.talraro.huixue.japan.ui.learn.exercise.unit.ExerciseUnitActivity
import com.talraro.huixue.japan.ui.learn.mistake.MistakeActivity
import com.talraro.huixue.japan.ui.learn.prepare.PrepareActivity
import com.talraro.huixue.japan.ui.learn.recorded.CCRecordedActivity
import com.talraro.huixue.japan.ui.learn.recorded.MoreRecordedActivity
import com.talraro.huixue.japan.ui.learn.schedule.ScheduleActivity
import com.talraro.huixue.japan.ui.main.MainActivity
import com.talraro.huixue.japan.ui.main.learn.item.vod.VodListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import testsupport.Backend
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LearnTest {
    private val server = Backend.start()
    /**
     * A getter, so each use fetches the service from the current application.
     */
    private val cm get() = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Before
    fun setUp() {
        ShadowToast.reset()
        login(1)
    }

    /**
     * Marks a connected Wi-Fi network as active; only the video-player test calls it, and the
     * others run without Wi-Fi.
     */
    private fun wifi() = shadowOf(cm).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))

    /** The learn tab, its class loaded; the replay rows laid out. */
    private fun learnTab(): MainActivity {
        val main = Backend.up(Robolectric.buildActivity(MainActivity::class.java))
        main.findViewById<View>(R.id.tab_learn).performClick()
        val list = main.findViewById<VodListView>(R.id.vodListView)
        // The replay list fills from a reply, so the tab is not usable until it has rows.
        Backend.waitFor { list.adapter!!.itemCount > 0 }
        // Called for its side effect: measuring and laying out the list creates the rows as child
        // views, which find() needs.
        list.rows(R.id.tv_name)
        return main
    }

    /** The replay row showing [title]. */
    private fun View.replay(title: String) = find(title)!!.parent.parent as View

    /**
     * Reads the row's watch-progress text.
     */
    private fun View.desc(title: String) = replay(title).findViewById<TextView>(R.id.tv_desc).text.toString()

    /**
     * The menu buttons act on whichever class the banner shows; the test below checks this by
     * switching the banner.
     */
    private fun menu(main: MainActivity, id: Int) = main.findViewById<View>(R.id.menuView).findViewById<View>(id).performClick()

    @Test
    fun theLearnTabShowsEachClassWhoseMenuAndLessonsFollowTheBanner() {
        val main = learnTab()
        val list = main.findViewById<VodListView>(R.id.vodListView)
        val banner = main.findViewById<ViewPager>(R.id.bannerPager)
        // Measuring the pager makes it create its pages as children, which the next line reads as
        // text views.
        banner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        assertEquals(listOf("日语N5精品班 周六晚班", "日语N4进阶班 周日班"), (0 until banner.childCount).map { (banner.getChildAt(it) as TextView).text.toString() })
        // Only rows starting with the lesson prefix are compared, which leaves out the list's
        // other rows.
        assertEquals(listOf("第1课 初次见面", "第2课 早上好"), list.rows(R.id.tv_name).filter { it.startsWith("第") })

        menu(main, R.id.btn_schedule)
        // The schedule is expected to list all three lessons, while the tab itself shows two.
        val schedule = started<ScheduleActivity>().findViewById<RecyclerView>(R.id.recyclerView)
        Backend.waitFor { schedule.adapter!!.itemCount == 3 }
        assertEquals(listOf("第1课 初次见面", "第2课 早上好", "第3课 这是什么"), schedule.rows(R.id.tv_name))

        menu(main, R.id.btn_preview)
        val plan = started<PrepareActivity>()
        // The preview waits for its reply and is expected to show the second lesson's plan.
        Backend.waitFor { plan.text(R.id.tv_name) == "第2课 早上好" }
        assertTrue(plan.text(R.id.tv_plan).contains("おはようございます"))

        menu(main, R.id.btn_problem)
        // Only the class name of the started intent is checked; the mistake screen is not built.
        assertEquals(MistakeActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        menu(main, R.id.btn_pk)
        assertTrue(started<ExerciseUnitActivity>().intent.getBooleanExtra("intent_isPK", false))

        // Granted before the live entry, which needs the microphone and storage.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        menu(main, R.id.btn_live)
        val live = started<GenseeLiveActivity>()
        Backend.waitFor { live.text(R.id.tv_state) == "已进入直播间" }
        // After entering the live room, the store's "realName:1" value is expected to equal the
        // token UserManager holds.
        assertEquals(server.store().get("realName:1"), UserManager.getToken())

        // Switching the banner to the second class changes both the lesson rows and what the menu
        // buttons open.
        banner.currentItem = 1
        Backend.waitFor { list.rows(R.id.tv_name).filter { it.startsWith("第") } == listOf("第1课 て形") }
        menu(main, R.id.btn_preview)
        val next = started<PrepareActivity>()
        Backend.waitFor { next.text(R.id.tv_name) == "第1课 て形" }
        menu(main, R.id.btn_live)
        // The second class has no live lesson, so the live entry only shows a toast.
        assertEquals("目前没有开课~", ShadowToast.getTextOfLatestToast())

        main.findViewById<View>(R.id.btn_more).performClick()
        // The more-replays screen is expected to list the second class's single lesson, since the
        // banner still points at that class.
        val more = started<MoreRecordedActivity>().findViewById<RecyclerView>(R.id.vodListView)
        Backend.waitFor { more.adapter!!.itemCount == 1 }
        assertEquals(listOf("第1课 て形"), more.rows(R.id.tv_name).filter { it.startsWith("第") })
    }

    @Test
    fun aReplayAsksOffWifiThenPlaysWithItsChatAndShowsHowMuchWasWatched() {
        // Stores a position of 90,000 ms in a 360,000 ms video, which the row is expected to show
        // as 00:01:30 and 25 percent.
        GenseeVodUtil.saveProgress("vod-0302-b", 90_000, 360_000)
        val main = learnTab()
        val list = main.findViewById<View>(R.id.vodListView)
        // A replay with no saved progress reads as unwatched.
        assertEquals("未观看", list.desc("上半节 问候语"))
        assertEquals("已观看：00:01:30(25%)", list.desc("下半节 自我介绍"))

        list.replay("下半节 自我介绍").performClick()
        val replay = started<CCRecordedActivity>()
        assertEquals(1, replay.intent.getIntExtra("id", 0)) // the lesson the video belongs to
        // The saved position is handed to the player so playback resumes there.
        assertEquals(90_000L, replay.intent.getLongExtra("currentTime", 0))
        // wifi() is not called in this test, so the player asks before playing away from Wi-Fi.
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("当前没有连接WiFi，是否播放？", shadowOf(ask).message)
        // Confirming lets playback start, after which the chat list loads from a reply.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val chat = replay.findViewById<RecyclerView>(R.id.cc_RecycleView)
        Backend.waitFor { chat.adapter!!.itemCount == 2 }
        assertEquals(listOf("大家好，今天学习问候语。", "はじめまして！"), chat.rows(R.id.tv_content))

        // With no active network at all, the player shows a different dialog and an empty-state
        // label instead of asking.
        shadowOf(cm).setActiveNetworkInfo(null)
        CCRecordedActivity.start(host(), "vod-0302-a", 0, 2)
        val offline = started<CCRecordedActivity>()
        assertEquals("没有连接到网络", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertEquals("暂无网络连接", offline.text(R.id.empty))
    }

    @Test
    fun aDownloadedReplayIsListedAndPlaysOfflineUntilItsFileIsGone() {
        val main = learnTab()
        val list = main.findViewById<RecyclerView>(R.id.vodListView)
        // Tapping the row's download icon opens the download screen, where this video is expected
        // to end up downloaded.
        list.replay("一天中的问候").findViewById<View>(R.id.img_download).performClick()
        val downloads = started<CCDownloadActivity>()
        val rows = downloads.findViewById<RecyclerView>(R.id.recyclerView)
        // rows() lays the list out again on each poll, so the states it reads are current.
        Backend.waitFor { rows.rows(R.id.tv_state) == listOf("已下载") }
        assertEquals(listOf("第2课 早上好 一天中的问候"), rows.rows(R.id.tv_name))
        FileMangerUtils.startDownload("vod-gone", "第9课") // a video the server no longer has
        // The failed download is expected above the finished one.
        Backend.waitFor { rows.rows(R.id.tv_state) == listOf("下载失败", "已下载") }

        main.findViewById<View>(R.id.tab_learn).performClick()
        // Reselecting the tab refreshes the list; the wait lays it out on each pass until the row
        // shows its downloaded mark.
        Backend.waitFor { list.rows(R.id.tv_name); list.replay("一天中的问候").findViewById<View>(R.id.tv_download).visibility == View.VISIBLE }

        shadowOf(cm).setActiveNetworkInfo(null)
        // Clears the last dialog, so the null check below sees only what this start shows.
        ShadowAlertDialog.reset()
        CCRecordedActivity.start(host(), "vod-0309-a", 0, 2)
        started<CCRecordedActivity>()
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog()) // played from the file

        // Deleting the file behind the download record, then rebinding the rows, should bring the
        // download icon back on that row.
        File(DownloadInfo.findByVodId("vod-0309-a")!!.path).delete()
        list.adapter!!.notifyDataSetChanged()
        list.rows(R.id.tv_name)
        assertEquals(View.VISIBLE, list.replay("一天中的问候").findViewById<View>(R.id.img_download).visibility)
    }

    @Test
    fun aLessonReplaySeeksChangesSpeedResumesAndReportsWhereItStopped() {
        // A Wi-Fi network is set so the player starts without asking.
        wifi()
        GenseeVodActivity.openWithProgress(host(), 1, "第1课 初次见面")
        // Built by hand rather than through started(), to keep the controller that later pauses,
        // stops and destroys the screen.
        val vod = Robolectric.buildActivity(GenseeVodActivity::class.java, nextIntent()).setup()
        val seekBar = vod.get().findViewById<SeekBar>(R.id.seekBar)
        Backend.waitFor { seekBar.max > 0 }
        // At normal speed, 3,000 ms of looper time moves the bar to 3,000.
        idle(3_000)
        assertEquals(3_000, seekBar.progress)
        vod.get().findViewById<View>(R.id.tv_time).performClick() // +10 s
        // 3,000 plus 10,000 gives the 13,000 stored for lesson 1.
        assertEquals(13_000L, VodProgressStore.getPosition(1))
        vod.get().findViewById<View>(R.id.tv_currentTime).performClick() // -10 s
        assertEquals(3_000, seekBar.progress)

        vod.get().findViewById<View>(R.id.btn_speed).performClick()
        val speed = ShadowAlertDialog.getLatestAlertDialog()
        shadowOf(speed).clickOnItem(4) // 2.00倍
        speed.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(1_000)
        // At double speed, 1,000 ms more takes the bar from 3,000 to 5,000.
        assertEquals(5_000, seekBar.progress)
        vod.get().findViewById<View>(R.id.btn_pause).performClick()
        assertEquals(View.VISIBLE, vod.get().findViewById<View>(R.id.btn_play).visibility)

        vod.get().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT // as the manifest sets it
        vod.get().findViewById<View>(R.id.btn_back).performClick()
        // Leaving and tearing the screen down reports where playback stopped, expected as a study
        // record for lesson 1 at 5,000.
        vod.pause().stop().destroy()
        Backend.waitFor { server.store().first("studyRecords") { it.get("lessonId").asInt == 1 } != null }
        assertEquals(5_000, server.store().first("studyRecords") { it.get("lessonId").asInt == 1 }.get("position").asInt)

        GenseeVodActivity.openWithProgress(host(), 1, "第1课 初次见面")
        val again = started<GenseeVodActivity>().findViewById<SeekBar>(R.id.seekBar)
        Backend.waitFor { again.max > 0 }
        // Resuming at 5,000, one second of looper time reaching 6,000 means playback is back at
        // normal speed.
        idle(1_000)
        assertEquals(6_000, again.progress) // resumed where it stopped

        GenseeVodActivity.openWithProgress(host(), 3, "第3课 这是什么") // no replay yet
        // Lets pending replies finish, so a late start would still be caught by the null check.
        Backend.settle()
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    /**
     * Waits for and returns the next started intent without building the screen, for callers that
     * build it themselves.
     */
    private fun nextIntent() = run {
        var intent: android.content.Intent? = null
        Backend.waitFor { intent = shadowOf(app).nextStartedActivity; intent != null }
        intent!!
    }
}
