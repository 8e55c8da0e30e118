/*
 * Checks the app's start-up routing under Robolectric. With a network, the launcher hands over to
 * the main screen and finishes, and the main screen's tabs swap which page is visible. With no
 * active network, the launcher goes to an error screen whose refresh button starts the launcher
 * again.
 */
package com.talraro.huixue.japan.ui.launcher

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    @Test
    fun launcherOpensTheMainScreenWithItsTabs() {
        // `setup()` drives the activity through create, start and resume, so anything the launcher
        // starts at start-up is already recorded.
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        val next = shadowOf(launcher).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(launcher.isFinishing)
        // The launcher's own intent is passed on, so the main screen starts the way the launcher
        // asked.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.page_home).visibility)
        // Switching to the mine tab must hide the home page and show the mine page, both checked
        // by visibility.
        main.findViewById<TextView>(R.id.tab_mine).performClick()
        assertEquals(View.GONE, main.findViewById<View>(R.id.page_home).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.page_mine).visibility)
    }

    @Test
    fun withoutNetworkTheErrorScreenRetriesTheLauncher() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network info makes the connectivity manager report no connection, which
        // sends the launcher to the error screen.
        shadowOf(cm).setActiveNetworkInfo(null)
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        val next = shadowOf(launcher).nextStartedActivity
        assertEquals(NetworkErrorActivity::class.java.name, next.component?.className)
        val error = Robolectric.buildActivity(NetworkErrorActivity::class.java, next).setup().get()
        error.findViewById<View>(R.id.btn_refresh).performClick()
        assertEquals(LauncherActivity::class.java.name, shadowOf(error).nextStartedActivity.component?.className)
        // The error screen finishes itself after starting the launcher, so retrying leaves no
        // error screen behind.
        assertTrue(error.isFinishing)
    }
}
