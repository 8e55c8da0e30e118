/*
 * Covers the mine tab of the main screen and the screens it leads to. It checks the header and
 * grid as the account changes, each grid item's target, cache clearing, the news web page and its
 * JavaScript bridge, attendance and leave, the push switch, the about screen's update check,
 * feedback and profile editing. Most checks read the intent a click starts and stop there. open()
 * instead starts a screen from a plain host activity and builds it with Backend.up, so its replies
 * run. Saved results are read back from the store (db), and account changes go through UserManager
 * plus the AccountBroadcast notifications.
 */
package com.talraro.huixue.japan.ui.main.mine

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.shared.lib.core.urls.PushSetting
import com.google.gson.JsonObject
import app.urls.AppUrls
import app.user.UserInfo
import app.user.UserManager
import app.webjs.JsBridge
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.broadcast.AccountBroadcast
import com.talraro.huixue.japan.ui.AboutActivity
import com.talraro.huixue.japan.ui.CropImageActivity
import com.talraro.huixue.japan.ui.EnablePushFailureTask
import com.talraro.huixue.japan.ui.FeedbackActivity
import com.talraro.huixue.japan.ui.SettingActivity
import com.talraro.huixue.japan.ui.account.info.UserInfoActivity
import com.talraro.huixue.japan.ui.information.InformationActivity
import com.talraro.huixue.japan.ui.launcher.LauncherActivity
import com.talraro.huixue.japan.ui.learn.attendance.AttendanceActivity
import com.talraro.huixue.japan.ui.learn.leave.LeaveActivity
import com.talraro.huixue.japan.ui.main.MainActivity
import com.talraro.huixue.japan.ui.web.MyWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.Store
import testsupport.Backend
import java.io.ByteArrayInputStream
import java.io.File
import java.net.URL
import java.time.Duration

/** A tall screen, so that the whole grid is laid out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class MineTest {
    private val server = Backend.start()
    /**
     * The server's store, edited to seed data and read to check what screens saved.
     */
    private val db = server.store()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun noToast() = ShadowToast.reset()

    /**
     * Saves the user and also sends the login broadcast, so screens that are already open refresh.
     */
    private fun login(id: Int, nickname: String = "樱花同学", motto: String = "") {
        UserManager.saveUserInfo(UserInfo().apply { this.id = id; this.nickname = nickname; this.motto = motto })
        AccountBroadcast.notifyLogin(app)
    }

    /**
     * Runs the main looper 100 ms ahead so clicks, broadcasts and layout take effect.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun mine(): MainActivity {
        val main = Backend.up(Robolectric.buildActivity(MainActivity::class.java))
        // Selecting the tab and then idling lets the grid lay out.
        main.findViewById<View>(R.id.tab_mine).performClick()
        idle()
        return main
    }

    /** The grid's item of that label, or null. */
    private fun MainActivity.item(label: String): View? {
        // Only laid-out children are searched, so an item is found only when it is on screen; the
        // tall-screen qualifier makes that hold for the whole grid. Returns null when no row has
        // the label.
        idle()
        val grid = findViewById<RecyclerView>(R.id.mineGridView)
        return (0 until grid.childCount).map { grid.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tv_name)?.text == label }
    }

    /**
     * Robolectric's nextStartedActivity removes the intent it returns, so each call reads the next
     * start.
     */
    private fun Activity.opened(): Intent = shadowOf(this).nextStartedActivity
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Starts the screen from a fresh host activity, as the app would, and builds that intent's
     * target with Backend.up so its requests are served.
     */
    private fun <T : Activity> open(cls: Class<T>, start: (Activity) -> Unit): T {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        start(host)
        return Backend.up(Robolectric.buildActivity(cls, host.opened()))
    }

    @Test
    fun headerFollowsLoginAndLogout() {
        val main = mine()
        assertEquals("登录 / 注册", main.text(R.id.tv_nickname))
        // While logged out, the grid's first child and the home-page item both lead to the login
        // screen.
        main.findViewById<RecyclerView>(R.id.mineGridView).getChildAt(0).performClick()
        assertEquals("com.talraro.huixue.japan.ui.account.login.LoginActivity", main.opened().component?.className)
        main.item("我的主页")!!.performClick()
        assertEquals("com.talraro.huixue.japan.ui.account.login.LoginActivity", main.opened().component?.className)

        login(1, motto = "每天进步一点点")
        // The login broadcast refreshes the header with the saved nickname and motto, and the
        // first child then opens the profile screen.
        Backend.waitFor { main.text(R.id.tv_nickname) == "樱花同学" }
        assertEquals("每天进步一点点", main.text(R.id.tv_motto))
        main.findViewById<RecyclerView>(R.id.mineGridView).getChildAt(0).performClick()
        assertEquals(UserInfoActivity::class.java.name, main.opened().component?.className)

        UserManager.logout()
        AccountBroadcast.notifyLogout(app)
        // After logout, the header returns to the sign-in label.
        Backend.waitFor { main.text(R.id.tv_nickname) == "登录 / 注册" }
    }

    @Test
    fun sendQuestionItemOnlyForTeachers() {
        val main = mine()
        // User 2 is the seeded teacher, and the teacher-only item is expected once the rights
        // reply arrives.
        login(2, "山田老师")
        Backend.waitFor { main.item("发布问题") != null }
        main.item("发布问题")!!.performClick()
        assertEquals("com.talraro.huixue.japan.ui.circle.classes.question.send.SendQuestionActivity", main.opened().component?.className)

        // Counts the rights queries so far, so the wait below can tell when a new query is made
        // for user 1.
        val asked = server.hits("/wechatFabulous/queryRightInfo")
        login(1)
        Backend.waitFor { server.hits("/wechatFabulous/queryRightInfo") > asked }
        // Lets the grid settle after that reply before checking that the item is gone.
        Backend.settle(300)
        assertNull(main.item("发布问题"))
    }

    @Test
    fun everyItemOpensItsScreen() {
        login(1)
        val main = mine()
        val screens = mapOf(
            "我的主页" to "ui.circle.personal.PersonalActivity", "学分圈子" to "ui.circle.main.CircleMainActivity",
            "学分排行" to "ui.credit.RankActivity", "我的问答" to "ui.qa.my.MyQAActivity",
            "我的资讯" to "ui.information.InformationActivity", "请假" to "ui.learn.leave.LeaveActivity",
            "考勤" to "ui.learn.attendance.AttendanceActivity", "下载中心" to "cc.download.CCDownloadActivity",
            "我的订单" to "ui.order.OrderListActivity", "设置" to "ui.SettingActivity", "意见反馈" to "ui.FeedbackActivity",
            "关于" to "ui.AboutActivity", "口语练习" to "ui.spoken.home.SpokenHomeActivity")
        // The label is passed as the assertion message, so a failure names the grid item.
        for ((label, screen) in screens) {
            main.item(label)!!.performClick()
            assertEquals(label, "com.talraro.huixue.japan.$screen", main.opened().component?.className)
        }
        main.item("我的资讯")!!.performClick()
        // The news item also passes its page address as an extra.
        assertEquals(AppUrls.myNewsUrl(), main.opened().getStringExtra("intent_url"))
        main.item("分享")!!.performClick()
        assertEquals("com.zalrano.common.share.ShareActivity", main.opened().component?.className)
    }

    @Test
    fun wordItemOpensTheWordAppWhenInstalledElseItsPage() {
        val main = mine()
        main.item("背单词")!!.performClick()
        // Without the word app installed, the item opens its web page by URI.
        assertEquals(Uri.parse("http://www.sakura-class.example/public/share/share.html"), main.opened().data)

        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = "com.zalrano.word" })
        val launcher = ComponentName("com.zalrano.word", "com.zalrano.word.MainActivity")
        pm.addActivityIfNotPresent(launcher)
        // A launcher intent filter makes the installed package resolvable as an app to launch.
        pm.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        main.item("背单词")!!.performClick()
        assertEquals(launcher, main.opened().component)
        // Only one start is expected: the app, not the page as well.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun clearCacheAsksThenDeletes() {
        // A 100-byte file in the cache directory shows whether clearing happened.
        val junk = File(app.cacheDir, "junk.bin").apply { writeBytes(ByteArray(100)) }
        val main = mine()
        main.item("清除缓存")!!.performClick()
        Backend.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // Asking alone must not delete anything; the file goes only after the positive button.
        assertTrue(junk.exists())
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Backend.waitFor { !junk.exists() }
    }

    @Test
    fun informationShowsMyNewsWithTheBridgeAndOpensLinks() {
        login(1201)
        // Seeds a news entry for user 1201 so it appears on that user's page.
        db.insert("dongtai", JsonObject().apply { addProperty("stuId", 1201); addProperty("content", "今天学了五十音"); addProperty("createTime", "2024-06-01 10:00") })
        val a = open(InformationActivity::class.java) { InformationActivity.launch(it, AppUrls.myNewsUrl()) }
        val web = a.findViewById<MyWebView>(R.id.webView)
        assertEquals(AppUrls.myNewsUrl(), shadowOf(web).lastLoadedUrl)
        // Reads the news page over HTTP and takes its first link; the linked page is expected to
        // include the seeded entry.
        val link = Regex("href=\"([^\"]+)\"").find(URL(AppUrls.myNewsUrl()).readText())!!.groupValues[1]
        assertTrue(URL(link).readText().contains("今天学了五十音"))

        // A true result means the web view does not load the link itself; the screen instead opens
        // a new one with the link as its extra.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link))
        assertEquals(link, a.opened().getStringExtra("intent_url"))
        // The page reaches the app through the interface registered as "app", which reports the
        // signed-in user as logged in.
        val bridge = shadowOf(web).getJavascriptInterface("app") as JsBridge
        assertTrue(bridge.isLogin())
        // createWindow is expected to open the link in a new screen as well.
        bridge.createWindow(link)
        idle()
        assertEquals(link, a.opened().getStringExtra("intent_url"))
        // The back key is expected to finish the screen.
        a.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(a.isFinishing)
    }

    private fun AttendanceActivity.pick(id: Int, year: Int, month: Int, day: Int) {
        click(id)
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months count from zero, hence month - 1.
        dialog.updateDate(year, month - 1, day)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** This month's records come first (none: the seeded lessons are older). */
    private fun AttendanceActivity.waitThisMonth() =
        Backend.waitFor { findViewById<View>(R.id.tv_empty).visibility == View.VISIBLE }

    /**
     * Each row reads as the lesson name and its attendance state joined by a space.
     */
    private fun AttendanceActivity.rows(): List<String> {
        idle()
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .map { "${it.findViewById<TextView>(R.id.tv_name).text} ${it.findViewById<TextView>(R.id.tv_state).text}" }
    }

    @Test
    fun attendanceListsTheRecordsOfTheChosenDays() {
        login(1)
        val a = open(AttendanceActivity::class.java) { AttendanceActivity.start(it) }
        a.waitThisMonth()
        // The first range covers both seeded lessons, one attended and one late.
        a.pick(R.id.tv_beginTime, 2024, 3, 1)
        a.pick(R.id.tv_endTime, 2024, 3, 9)
        Backend.waitFor { a.rows() == listOf("第1课 初次见面 出勤", "第2课 早上好 迟到") }
        // Moving the end back a day drops the later lesson.
        a.pick(R.id.tv_endTime, 2024, 3, 8)
        Backend.waitFor { a.rows() == listOf("第1课 初次见面 出勤") }
        // Moving the start past the first lesson leaves none in range, so the empty view shows.
        a.pick(R.id.tv_beginTime, 2024, 3, 3)
        Backend.waitFor { a.findViewById<View>(R.id.tv_empty).visibility == View.VISIBLE }
    }

    @Test
    fun leaveIsAskedForCheckedLessonsAndShowsInAttendance() {
        login(2, "山田老师")
        val a = open(LeaveActivity::class.java) { LeaveActivity.start(it) }
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        Backend.waitFor { list.adapter?.itemCount == 3 }
        a.type(R.id.et_remark, "出差")
        a.click(R.id.btn_submit)
        // Submitting with no lesson checked is refused with a toast.
        Backend.waitFor { ShadowToast.getTextOfLatestToast() == "请选择请假的课节" }
        idle()
        // The rows are check boxes; the third one is the lesson checked for leave.
        val third = list.getChildAt(2) as CheckBox
        assertEquals("第3课 这是什么  2024-03-16 19:30", third.text.toString())
        third.performClick()
        a.click(R.id.btn_submit)
        Backend.waitFor { a.isFinishing }
        assertEquals("请假已提交", ShadowToast.getTextOfLatestToast())
        // The remark is stored on the new duty record for user 2.
        assertEquals("出差", Store.str(db.first("classDuties") { it.get("userId").asInt == 2 }, "remark"))

        val attendance = open(AttendanceActivity::class.java) { AttendanceActivity.start(it) }
        attendance.waitThisMonth()
        attendance.pick(R.id.tv_beginTime, 2024, 3, 1)
        attendance.pick(R.id.tv_endTime, 2024, 3, 31)
        // The leave then shows as that lesson's attendance state within the month's range.
        Backend.waitFor { attendance.rows() == listOf("第3课 这是什么 请假") }
    }

    @Test
    fun pushSwitchIsKeptOnlyWhenThePushServiceAgrees() {
        val a = open(SettingActivity::class.java) { it.startActivity(Intent(it, SettingActivity::class.java)) }
        val push = a.findViewById<CompoundButton>(R.id.s_push)
        // The switch starts checked.
        assertTrue(push.isChecked)
        (push.parent as View).performClick()
        // Clicking the row toggles the switch; the wait holds until PushSetting reports push as
        // off.
        Backend.waitFor { !PushSetting.instance.isPushEnabled() }
        // A new settings screen reads the stored setting and shows it off.
        assertFalse(open(SettingActivity::class.java) { it.startActivity(Intent(it, SettingActivity::class.java)) }
            .findViewById<CompoundButton>(R.id.s_push).isChecked)

        // A failure report from the push service shows an error toast and leaves push off.
        EnablePushFailureTask("500", "no service").run()
        assertEquals("打开失败", ShadowToast.getTextOfLatestToast())
        assertFalse(PushSetting.instance.isPushEnabled())
    }

    @Test
    fun aboutShowsVersionAndChannelAndOffersOnlyANewerVersion() {
        val newest = db.table("appVersions")[0]
        for (code in listOf(2, 1)) { // the installed version is 1
            // Edits the newest version record under the store's lock, so no request reads it
            // mid-change.
            synchronized(db) { newest.addProperty("versionCode", code) }
            val asked = server.hits("/app/getAppVersion")
            // Starting the launcher sends the version request and moves on to the main screen.
            val start = Backend.up(Robolectric.buildActivity(LauncherActivity::class.java)) // the app's start asks
            assertEquals(MainActivity::class.java.name, start.opened().component?.className)
            Backend.waitFor { server.hits("/app/getAppVersion") > asked }
            // Lets the version reply be handled before the about screen reads its result.
            Backend.settle()
            val a = open(AboutActivity::class.java) { it.startActivity(Intent(it, AboutActivity::class.java)) }
            assertEquals("当前版本：1.0", a.text(R.id.tv_version))
            assertEquals("official", a.text(R.id.tv_channelCode))
            a.click(R.id.tv_version)
            // With version code 2 on the server, a tap on the version shows the new-version mark
            // and opens the download address, built from the server base and the record's path.
            // With code 1 nothing newer exists and nothing is opened.
            if (code == 2) {
                assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_new).visibility)
                assertEquals(server.baseUrl() + Store.str(newest, "path"), shadowOf(a).nextStartedActivity.dataString)
            } else {
                assertEquals(View.GONE, a.findViewById<View>(R.id.tv_new).visibility)
                assertNull(shadowOf(a).nextStartedActivity)
            }
        }
    }

    @Test
    fun feedbackIsKeptAndEmptyFeedbackRefused() {
        login(1)
        val a = open(FeedbackActivity::class.java) { it.startActivity(Intent(it, FeedbackActivity::class.java)) }
        // Empty feedback is refused with a toast, and the screen stays open.
        a.click(R.id.btn_submit)
        Backend.waitFor { ShadowToast.getTextOfLatestToast() == "请填写反馈内容" }
        assertFalse(a.isFinishing)
        a.type(R.id.et_feedback, "希望增加N3课程")
        a.click(R.id.btn_submit)
        Backend.waitFor { a.isFinishing }
        // The saved record must match both the text and user 1.
        assertNotNull(db.first("feedbacks") { Store.str(it, "feedBack") == "希望增加N3课程" && it.get("userId").asInt == 1 })
    }

    @Test
    fun profileEditsAreSavedAndToldAndBlankNicknameRefused() {
        login(1201, "小野同学")
        var told = false
        // Registers a receiver for account updates, to check that the profile save announces
        // itself.
        AccountBroadcast().apply { onAccountUpdate { told = true } }.register(app)
        val a = open(UserInfoActivity::class.java) { it.startActivity(Intent(it, UserInfoActivity::class.java)) }
        assertEquals("小野同学", a.text(R.id.et_nickname))
        // A nickname of only a space counts as blank: it is refused, and the stored nickname
        // stays.
        a.type(R.id.et_nickname, " ")
        a.click(R.id.btn_save)
        Backend.waitFor { ShadowToast.getTextOfLatestToast() == "昵称不能为空" }
        assertEquals("小野同学", Store.str(db.find("users", 1201), "nickname"))

        a.type(R.id.et_nickname, "小野")
        a.type(R.id.et_motto, "一步一个脚印")
        a.click(R.id.btn_save)
        // The save is waited on through UserManager's cached user, then checked in the store.
        Backend.waitFor { UserManager.getUserInfo()?.nickname == "小野" && UserManager.getUserInfo()?.motto == "一步一个脚印" }
        assertEquals("小野", Store.str(db.find("users", 1201), "nickname"))
        assertEquals("一步一个脚印", Store.str(db.find("users", 1201), "motto"))
        assertTrue(told)

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        a.click(R.id.iv_head)
        // Tapping the head shows a choice dialog; item 0 starts a picker for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val pick = shadowOf(a).nextStartedActivityForResult
        val picture = Uri.parse("content://media/picture/7")
        // The picked content URI is given 64 bytes of data so it can be read.
        shadowOf(a.contentResolver).registerInputStream(picture, ByteArrayInputStream(ByteArray(64)))
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picture))
        // The picked picture leads to a crop screen started for a result; that screen is built and
        // confirmed, and its result is handed back.
        val cropIntent = shadowOf(a).nextStartedActivityForResult.intent
        val crop = Backend.up(Robolectric.buildActivity(CropImageActivity::class.java, cropIntent))
        crop.click(R.id.btn_ok)
        shadowOf(a).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).resultIntent)
        // The avatar is expected to become an uploaded file's address, stored the same way on the
        // server.
        Backend.waitFor { UserManager.getUserInfo()?.avatar?.contains("/uploads/") == true }
        assertEquals(UserManager.getUserInfo()?.avatar, Store.str(db.find("users", 1201), "avatar"))
    }
}
