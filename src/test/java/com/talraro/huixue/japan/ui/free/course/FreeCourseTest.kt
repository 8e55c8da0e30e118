/*
 * Drives the free trial-course screen end to end against a local test backend under Robolectric.
 * `signIn` saves a user whose id the backend either knows or doesn't. `open` builds the screen and
 * waits until its three course rows are laid out, so `row` can reach their views. The two tests
 * cover different paths: a signed-in student applies, then uses the two image buttons, while the
 * other test checks the login redirects, the dropped reply of a closed screen and the repeat
 * application.
 */
package com.talraro.huixue.japan.ui.free.course

import android.Manifest
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.client.core.base.page.course.apply.ApplySuccessDialog
import app.urls.FileUtil
import app.user.UserInfo
import app.user.UserManager
import com.google.gson.JsonObject
import standin.Store
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.account.login.LoginActivity
import com.talraro.huixue.japan.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.Backend
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FreeCourseTest {
    /**
     * JUnit makes a new instance for each test method, so each test calls `Backend.start()` itself
     * and counts its own hits.
     */
    private val server = Backend.start()

    /** Signs in a new student of the stand-in (or, with [known] false, one it doesn't know). */
    private fun signIn(known: Boolean = true) {
        // With `known` true, the id is taken from a users row just inserted, so the backend has a
        // matching record. Otherwise 999 is saved, an id no row was inserted for here, which the
        // second test expects to be refused.
        val id = if (known) Store.id(server.store().insert("users", JsonObject().apply { addProperty("nickname", "体验生") })) else 999
        // Only the id is set, and the tests treat this saved id as the signed-in user for later
        // taps.
        UserManager.saveUserInfo(UserInfo().apply { this.id = id })
    }

    private fun open(): FreeCourseActivity {
        val activity = Backend.up(Robolectric.buildActivity(FreeCourseActivity::class.java))
        val list = activity.findViewById<RecyclerView>(R.id.rv_courseList)
        // The screen is expected to list exactly three courses once the reply arrives.
        Backend.waitFor { list.adapter?.itemCount == 3 }
        // Idling the main looper lets layout run after the data lands.
        // `findViewHolderForAdapterPosition` returns null for rows not yet laid out, which would
        // make `row`'s `!!` throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return activity
    }

    private fun FreeCourseActivity.row(position: Int) =
        findViewById<RecyclerView>(R.id.rv_courseList).findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun applyForATrialClassThenSaveTheTeachersCode() {
        signIn()
        val screen = open()
        assertEquals("日语零基础体验课", screen.findViewById<TextView>(R.id.tv_selectTitle).text.toString())
        // Picks the second course row, position 1, before submitting.
        screen.row(1).performClick()
        screen.findViewById<View>(R.id.btn_submit).performClick()
        Backend.waitFor { ShadowDialog.getShownDialogs().any { it is ApplySuccessDialog && it.isShowing } }
        val list = screen.findViewById<RecyclerView>(R.id.rv_courseList)
        // After a successful application the list is expected to shrink to a single row, the
        // assigned class, so it is waited for and laid out again.
        Backend.waitFor { list.adapter?.itemCount == 1 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals("周三晚班 19:00", screen.row(0).findViewById<TextView>(R.id.tv_className).text.toString())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btn_submit).visibility)

        screen.findViewById<View>(R.id.iv_imageTop).performClick()
        // `nextStartedActivity` consumes the recorded intent, so each later check sees only
        // intents started after this one.
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)

        // The permission is granted before the tap because saving the image writes to external
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        screen.findViewById<View>(R.id.iv_image1).performClick()
        val qrCode = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(qrCode.isShowing)
        // The positive button saves the code image. Success is checked twice, by the toast text
        // and by a `.png` appearing in `FileUtil.saveDir()`.
        qrCode.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Backend.waitFor { ShadowToast.getTextOfLatestToast() == "保存成功" }
        assertTrue(FileUtil.saveDir().listFiles()!!.any { it.name.endsWith(".png") })
    }

    @Test
    fun applyingNeedsALoginAndTellsAnEarlierApplication() {
        // No `signIn` has run in this test, so the tap must open login without sending any
        // request, as the unchanged hit count proves.
        val screen = open()
        val before = server.hits("/app/applyTrial")
        screen.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        assertEquals(before, server.hits("/app/applyTrial"))

        signIn(known = false) // the server doesn't know this account: status 0 sends to login again
        screen.findViewById<View>(R.id.btn_submit).performClick()
        // This redirect depends on the server's reply, so it is awaited rather than read at once
        // as at the first tap.
        Backend.waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        val left = open() // a screen left before the reply comes: the reply is dropped
        left.findViewById<View>(R.id.btn_submit).performClick()
        left.finish()
        // `before + 2` counts the refused request from the first screen and the one from `left`.
        // Waiting for both means `left`'s request was really sent before its result is checked.
        Backend.waitFor { server.hits("/app/applyTrial") == before + 2 }
        // Gives the reply to `left` time to be handled before checking that nothing was started
        // from it.
        Backend.settle(300)
        assertEquals(null, shadowOf(left).peekNextStartedActivity())

        signIn()
        screen.findViewById<View>(R.id.btn_submit).performClick()
        Backend.waitFor { ShadowDialog.getShownDialogs().any { it is ApplySuccessDialog && it.isShowing } }
        // Same student, same course again: the second tap is expected to show the already-applied
        // toast instead of the dialog.
        screen.findViewById<View>(R.id.btn_submit).performClick()
        Backend.waitFor { ShadowToast.getTextOfLatestToast() == "已经申请体验课程" }
    }
}
