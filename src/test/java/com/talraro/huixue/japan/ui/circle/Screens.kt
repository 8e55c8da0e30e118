package com.talraro.huixue.japan.ui.circle

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.user.UserInfo
import app.user.UserManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import testsupport.Backend
import java.time.Duration

/** Signs a seeded user in (1 樱花同学, 2 山田老师), or out with 0. */
fun signIn(id: Int) {
    // Logging out first keeps the previous test's user from carrying over; with id 0 the session
    // stays empty.
    UserManager.logout()
    if (id != 0) UserManager.saveUserInfo(UserInfo().apply { this.id = id; nickname = if (id == 1) "樱花同学" else "山田老师" })
}

/** Runs a screen's own start helper (from another screen) and builds the activity it started. */
fun <T : Activity> launch(cls: Class<T>, start: (android.content.Context) -> Unit): T {
    // A bare host activity exists only to run the start helper, so the intent it fires can be
    // picked up and opened.
    val from = Robolectric.buildActivity(Activity::class.java).setup().get()
    start(from)
    return open(cls, shadowOf(from).nextStartedActivity)
}

/**
 * Builds and shows the activity and runs its first frame, which attaches its views to the window,
 * before the stand-in answers (it waits for its store): replies to requests bound to a view are
 * delivered only to attached views.
 */
fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T = synchronized(Backend.server.store()) {
    Backend.up(Robolectric.buildActivity(cls, intent)).also {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
}

/** Lays the list out tall enough for every row and returns the rows' views. */
fun RecyclerView.rows(): List<View> {
    // Exact 1080 by 20000 px so every row is bound at once; rows below 20000 px would get no view
    // holder and be dropped.
    measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 20000)
    // Positions without a laid-out holder are skipped, so the result can be shorter than
    // itemCount.
    return (0 until (adapter?.itemCount ?: 0)).mapNotNull { findViewHolderForAdapterPosition(it)?.itemView }
}

/** The texts of the given view in each row that has it. */
fun RecyclerView.texts(id: Int) = rows().mapNotNull { it.findViewById<TextView>(id)?.takeIf { v -> v.visibility == View.VISIBLE }?.text?.toString() }

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/** Waits, laying the list out again each time, until [done] holds for its rows' texts. */
fun RecyclerView.waitTexts(id: Int, done: (List<String>) -> Boolean) {
    try {
        // A timeout is rethrown with the rows as they stand, so a failure shows what was listed
        // rather than only that the wait ran out.
        Backend.waitFor { done(texts(id)) }
    } catch (e: AssertionError) {
        throw AssertionError("rows: ${texts(id)}")
    }
}
