/*
 * Opens the home tab of the main screen against the Backend helper. The tests check the free-live
 * card, the course entry, and how the card reacts to cached data and to account changes. Screens
 * are built with Backend.up, and assertions run once awaited replies have filled the views. The
 * last test edits the server's store under its lock to tell cached text from fresh text, then
 * restores it.
 */
package com.talraro.huixue.japan.ui.main.home

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.user.UserInfo
import app.user.UserManager
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.broadcast.AccountBroadcast
import com.talraro.huixue.japan.ui.free.classes.FreeClassActivity
import com.talraro.huixue.japan.ui.main.MainActivity
import com.talraro.huixue.japan.ui.main.home.item.course.CourseActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.Backend
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * JUnit builds a new instance for each test, so the backend is started once per test.
     */
    private val server = Backend.start()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The home tab, opened while the server is held busy so that replies come once the card is on screen, as on a device. */
    private fun home() = Backend.up(Robolectric.buildActivity(MainActivity::class.java))

    @Test
    fun freeLiveCardOpensTheLessonWithItsAppointment() {
        val main = home()
        Backend.waitFor { main.text(R.id.tv_title) == "零基础五十音入门" }
        assertEquals("山田老师", main.text(R.id.tv_teacherName))
        main.findViewById<android.view.View>(R.id.openLiveView).performClick()
        // The click is expected to start the free-class screen directly from the main activity.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(FreeClassActivity::class.java.name, intent.component?.className)
        val lesson = Backend.up(Robolectric.buildActivity(FreeClassActivity::class.java, intent))
        assertEquals("从平假名和片假名开始，一节课带你读出第一句日语。", lesson.text(R.id.tv_desc))
        assertEquals("1人已预约", lesson.text(R.id.tv_num))
        assertEquals("立即预约", lesson.text(R.id.tv_subscribe))
    }

    @Test
    fun courseEntryListsTheOpenCourses() {
        val main = home()
        main.findViewById<android.view.View>(R.id.btn_course).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(CourseActivity::class.java.name, intent.component?.className)
        val courses = Backend.up(Robolectric.buildActivity(CourseActivity::class.java, intent))
        val list = courses.findViewById<RecyclerView>(R.id.courseListView)
        Backend.waitFor { list.adapter?.itemCount == 2 }
        // Gives the list time to lay out rows, so a view holder exists for position 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("日语N5精品班", first.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("¥1980", first.findViewById<TextView>(R.id.tv_price).text.toString())
    }

    @Test
    fun freeLiveCardShowsTheCacheFirstAndFollowsLoginAndLogout() {
        val first = home()
        // The first card loads and caches the seeded lesson before the store is changed.
        Backend.waitFor { first.text(R.id.tv_subscribe) == "立即预约" }
        val lessons = server.store().table("freeLives")
        synchronized(server.store()) {
            // the server is held busy: a new card shows the cached lesson before any reply
            lessons[0].addProperty("lessonName", "片假名特训")
            val second = home()
            assertEquals("零基础五十音入门", second.text(R.id.tv_title))
        }
        // The finally block puts the seeded name back even if an assertion fails, so the rename
        // never outlives this test.
        try {
            // This card opens after the lock is released, so its reply carries the new name.
            val main = home()
            Backend.waitFor { main.text(R.id.tv_title) == "片假名特训" }

            // the seeded teacher has booked the lesson
            UserManager.saveUserInfo(UserInfo().apply { id = 2; nickname = "山田老师" })
            // The login broadcast makes the card ask again, now as the seeded teacher, and its
            // button should turn to the booked label.
            AccountBroadcast.notifyLogin(RuntimeEnvironment.getApplication())
            Backend.waitFor { main.text(R.id.tv_subscribe) == "已预约" }
            UserManager.logout()
            // After logout, the card falls back to the unbooked label.
            AccountBroadcast.notifyLogout(RuntimeEnvironment.getApplication())
            Backend.waitFor { main.text(R.id.tv_subscribe) == "立即预约" }
        } finally {
            synchronized(server.store()) { lessons[0].addProperty("lessonName", "零基础五十音入门") }
        }
    }
}
