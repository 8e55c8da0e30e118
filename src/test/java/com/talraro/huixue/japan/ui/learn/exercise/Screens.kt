package com.talraro.huixue.japan.ui.learn.exercise

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.user.UserInfo
import app.user.UserManager
import com.talraro.huixue.japan.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import testsupport.Backend
import java.time.Duration

/** Helpers the exercise and PK tests share: sign-in, started screens, finding and tapping views, the microphone. */
object Screens {
    /**
     * A getter, since each test runs with a new application object.
     */
    val app get() = RuntimeEnvironment.getApplication()

    /** A screen to start others from, as the app's own screens do. */
    fun host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * The nickname is the one the PK ranking lists for this user.
     */
    fun login(id: Int) = UserManager.saveUserInfo(UserInfo().apply { this.id = id; nickname = "樱花同学" })

    /** Lets the main looper's clock run on a little (frames, animations, fragment commits). */
    fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The next screen started (waiting for the replies that start it), opened. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> started(): T {
        var intent: Intent? = null
        // Screens often start only after a server reply, so this waits for the intent.
        Backend.waitFor { intent = shadowOf(app).nextStartedActivity; intent != null }
        // The class comes from the intent; the cast trusts the caller's T.
        val cls = Class.forName(intent!!.component!!.className) as Class<T>
        return Backend.up(Robolectric.buildActivity(cls, intent)).also { idle() }
    }

    fun View.find(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    /** Taps the view showing [text] (or the row holding it when the text itself takes no taps). */
    fun View.tap(text: String) {
        val view = find(text) ?: error("no \"$text\" on screen")
        // performClick returns false when the view has no listener, so the row around it is tapped
        // instead.
        if (!view.performClick()) (view.parent as View).performClick()
        idle()
    }

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The page the quiz or PK shows now. */
    val AppCompatActivity.page: View get() = supportFragmentManager.findFragmentById(R.id.container)!!.requireView()

    fun AppCompatActivity.next() {
        page.findViewById<Button>(R.id.btn_submit).performClick()
        idle()
    }

    /** The texts of a list's rows (laid out first), read from the view with [id]. */
    fun RecyclerView.rows(id: Int): List<String> {
        // A RecyclerView only creates rows once laid out; 20000 px high lets every row of these
        // short lists be created.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
        // Only laid-out children are read, so a row below 20000 px would be left out.
        return (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }
    }

    /** The microphone hears [said] (as the stand-in recognizer reads it), then silence. */
    fun say(said: String) {
        var sent = false
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                // Each read takes 20 ms, as a real microphone would.
                Thread.sleep(20)
                data.fill(0, offset, offset + size)
                // The phrase goes into the first buffer only, and every later buffer is zeros;
                // sent lives in the closure.
                if (!sent) said.toByteArray().copyInto(data, offset)
                sent = true
                return size
            }
        })
    }
}
