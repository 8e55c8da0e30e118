package testsupport

import android.app.Activity
import android.os.Looper
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** The stand-in server, started once per test JVM on a free loopback port, and main-looper waits. */
object Backend {
    val server: StandInServer by lazy {
        // Port 0 lets the system pick a free port; the base URL property is set once, on first
        // start.
        StandInServer.start(0).also { System.setProperty("app.server", it.baseUrl()) }
    }

    /**
     * Reading server forces the lazy start.
     */
    fun start(): StandInServer = server

    /** Sets up [screen] with replies held until its views are attached, as a real network's latency would. */
    fun <T : Activity> up(screen: ActivityController<T>): T = synchronized(server.store()) { screen.setup().get() }

    /** Runs the main looper until [done] holds (replies are delivered there), failing after [ms]. */
    fun waitFor(ms: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            // Checked after idling, so replies posted before the deadline still count.
            if (done()) return
            // Checked after done, so a condition met on the last pass still passes.
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(10)
        }
    }

    /** Lets requests in flight finish and delivers whatever they post. */
    fun settle(ms: Long = 500) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
