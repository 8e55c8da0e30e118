/*
 * Checks that app start installs the crash handler and points logging at the app's external files
 * directory. It also checks that error and warn lines reach the file named mediasdk with a level
 * letter and a caller tag. The crash test checks that an uncaught exception on another thread is
 * written to crashlog and handed on to the handler that was set before init. File writes land
 * asynchronously, so the first test polls the file through waitForText instead of reading it once.
 */
package app.sdk.log

import app.log.AppLogger
import app.log.LogConfig
import app.sdk.crash.CrashHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LoggingTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Polls every 20 ms until the file exists and contains text. After five seconds it gives up
     * with an AssertionError that quotes the file's content, or says the file is missing.
     */
    private fun waitForText(file: File, text: String) {
        val end = System.currentTimeMillis() + 5000
        while (!(file.exists() && file.readText().contains(text))) {
            if (System.currentTimeMillis() > end) throw AssertionError("$text not in $file: " + (if (file.exists()) file.readText() else "missing"))
            Thread.sleep(20)
        }
    }

    @Test
    fun appStartLogsToTheFileLoggerWithLevelNames() {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashHandler)
        assertEquals(app.getExternalFilesDir(null)!!.absolutePath + "/bokecc/log", LogConfig.logDir)
        // The file logger lives as long as the process: open it afresh in this test's log dir
        LogManager.getInstance().upload()
        LogManager.getInstance().init(app, true, false)
        AppLogger.error("Upload", "failed")
        AppLogger.warn("Upload", "slow")
        val log = File(LogConfig.logDir, "mediasdk")
        // The warn line is logged after the error line, so once it is on disk the error line is
        // read from the same file.
        waitForText(log, " W [Upload:")
        // the tag names the line that called the logger
        assertTrue(log.readText(), log.readText().contains(Regex(" E \\[Upload:LoggingTest.appStartLogsToTheFileLoggerWithLevelNames\\(L:\\d+\\)] failed")))
    }

    @Test
    fun crashIsAppendedToTheCrashLogAndPassedOn() {
        var passedOn: Throwable? = null
        // This handler is set before init, so the handler that init installs has this lambda to
        // pass the crash on to; passedOn records what reaches it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn = e }
        LogManager.getInstance().init(app, true, false)
        val crash = IllegalStateException("boom in worker")
        // join returns only after the worker has died, so its uncaught exception has gone through
        // the handlers before passedOn and crashlog are read. The expected entry is the thread
        // name between ampersands, then a newline and the exception's class and message.
        Thread({ throw crash }, "worker").apply { start(); join() }
        assertEquals(crash, passedOn)
        val log = File(LogConfig.logDir, "crashlog").readText()
        assertTrue(log, log.contains("&worker&\njava.lang.IllegalStateException: boom in worker"))
    }
}
