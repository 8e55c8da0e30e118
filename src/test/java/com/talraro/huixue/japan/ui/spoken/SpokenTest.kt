/*
 * Drives the spoken-Japanese screens under Robolectric against the shared Backend server. It
 * covers the home book lists, unit cards, sentence practice with recorded scoring, the unit test
 * loader and the test itself, and reply parsing. Each test logs a user in and opens screens with
 * open, which takes the intent a previous screen started. It then waits on the main looper with
 * Backend.waitFor or the frames loop until server replies show in views. Server state is read and
 * changed through server.store() and server.hits(), and holding the store's lock keeps replies
 * back so cached content can be seen first.
 */
package com.talraro.huixue.japan.ui.spoken

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.learn.request.BookListRequest
import app.learn.request.BookResultRequest
import app.lesson.model.UnitSentence
import app.user.UserInfo
import app.user.UserManager
import com.google.gson.JsonObject
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.module.spoken.learn.SpokenLearnAdapter
import com.talraro.huixue.japan.ui.learn.exercise.Screens.say
import com.talraro.huixue.japan.ui.spoken.home.SpokenHomeActivity
import com.talraro.huixue.japan.ui.spoken.learn.LearnSpokenActivity
import com.talraro.huixue.japan.ui.spoken.test.SpokenTestActivity
import com.talraro.huixue.japan.ui.spoken.test.SpokenTestLoadActivity
import com.talraro.huixue.japan.ui.spoken.unit.SpokenUnitActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import testsupport.Backend
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SpokenTest {
    /**
     * Backend.start() returns one lazily started server shared by every test in the JVM, so hit
     * counts are read as a before value and compared rather than taken as absolute.
     */
    private val server = Backend.start()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Toasts are reset so getTextOfLatestToast sees only this test's; the recording permission
        // is granted so the app's permission check passes.
        ShadowToast.reset()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    /**
     * Clears the source ShadowAudioRecord was given so it does not carry into the next test.
     */
    @After
    fun tearDown() = ShadowAudioRecord.clearSource()

    /**
     * Saves a user with only the id set as the logged-in user; the tests match server rows such as
     * spokenRecords and spokenMyBooks by this id.
     */
    private fun login(id: Int) = UserManager.saveUserInfo(UserInfo().apply { this.id = id })

    /**
     * Builds the activity class the intent names and sets it up through Backend.up; the cast is
     * unchecked, so T must match the intent's component or the caller's use of the result throws
     * ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> open(intent: Intent): T =
        Backend.up(Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent))

    private fun home() = open<SpokenHomeActivity>(Intent(app, SpokenHomeActivity::class.java))

    /**
     * Opens home first so SpokenUnitActivity.start has a real host, then opens the intent that
     * start queued on that host.
     */
    private fun units(bookId: Int): SpokenUnitActivity {
        val host = home()
        SpokenUnitActivity.start(host, bookId)
        return open(shadowOf(host).nextStartedActivity)
    }

    /**
     * Idles the main looper so pending binds land, then reads each laid-out row: tv_name for a
     * book row, or the row itself when it is a bare TextView such as a section header; a row with
     * neither fails the cast.
     */
    private fun RecyclerView.texts(): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        return (0 until childCount).map {
            getChildAt(it).let { v -> (v.findViewById<TextView>(R.id.tv_name) ?: v as TextView).text.toString() }
        }
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Holds the record button while [said] is heard; dragging up past the button cancels. */
    private fun hold(button: View, said: String, cancel: Boolean = false) {
        say(said)
        // Cancel drags to 10 px above the button's top edge, y = -(height + 10); otherwise the
        // finger stays at y = 1, inside the button.
        val y = if (cancel) -(button.height + 10f) else 1f
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // The press lasts 200 ms of wall-clock time; the sleep does not move the main looper's
        // clock.
        Thread.sleep(200)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1f, y, 0))
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, y, 0))
    }

    /**
     * Only rows that already carry a score count, so an upload not yet scored is left out.
     */
    private fun records(user: Int, sentence: Int): List<JsonObject> = server.store().where("spokenRecords") {
        it["userId"].asInt == user && it["sentenceId"].asInt == sentence && it.has("score")
    }

    /**
     * User 2 owns no book at first, so the two headers are followed by all three books.
     */
    @Test
    fun homeAddsABookOpensItAndShowsTheCacheFirst() {
        login(2)
        val home = home()
        val list = home.findViewById<RecyclerView>(R.id.recyclerView)
        Backend.waitFor { list.adapter!!.itemCount == 5 }
        assertEquals(listOf("我的课本", "全部课本", "初级日语口语 第一册", "旅行日语口语", "商务日语口语"), list.texts())

        // Row 3 is the second book under all books; confirming the dialog moves it under my books,
        // so the all-books header drops to index 2.
        list.getChildAt(3).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvOk).performClick()
        Backend.waitFor { list.texts() == listOf("我的课本", "旅行日语口语", "全部课本", "初级日语口语 第一册", "商务日语口语") }
        // Row 1 is now that book, and its click starts the unit list with bookId 2.
        list.getChildAt(1).performClick()
        val units = shadowOf(home).nextStartedActivity
        assertEquals(SpokenUnitActivity::class.java.name, units.component!!.className)
        assertEquals(2, units.getIntExtra("intent_bookId", 0))

        // another screen's change reaches an open home through its update broadcast
        server.store().insert("spokenMyBooks", JsonObject().apply { addProperty("userId", 2); addProperty("bookId", 3) })
        SpokenHomeActivity.sendUpdateBroadcast()
        // With books 2 and 3 both owned, the all-books header sits at index 3.
        Backend.waitFor { list.texts().indexOf("全部课本") == 3 }

        // a new home shows the cached books while the server is held, then the server's
        val again = synchronized(server.store()) {
            server.store().table("spokenMyBooks").removeIf { it["userId"].asInt == 2 && it["bookId"].asInt == 3 }
            home().also {
                assertEquals(list.texts(), it.findViewById<RecyclerView>(R.id.recyclerView).texts())
            }
        }
        // Once the lock is released, the reply with only book 2 owned moves the header back to
        // index 2.
        Backend.waitFor { again.findViewById<RecyclerView>(R.id.recyclerView).texts().indexOf("全部课本") == 2 }
    }

    @Test
    fun aUnitCardOpensItsSentences() {
        login(1)
        val units = units(1)
        val cards = units.findViewById<RecyclerView>(R.id.recyclerView)
        // Book 1 has two unit cards; the second shows 0/2 because user 1 has practised neither of
        // its two sentences.
        Backend.waitFor { cards.adapter!!.itemCount == 2 }
        val second = cards.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("第2課 これは本です", second.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("0/2", second.findViewById<TextView>(R.id.tv_progress).text.toString())
        second.performClick()
        val learn = shadowOf(units).nextStartedActivity
        assertEquals(LearnSpokenActivity::class.java.name, learn.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val sentences = learn.getSerializableExtra("intent_list") as List<UnitSentence>
        assertEquals(listOf("これは本です。", "それは何ですか。"), sentences.map { it.sentence })
    }

    @Test
    fun practiseScoresASentenceSavesItAndLeadsToTheUnitTest() {
        login(1)
        val units = units(1)
        val cards = units.findViewById<RecyclerView>(R.id.recyclerView)
        Backend.waitFor { cards.adapter!!.itemCount == 2 }
        cards.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val learn = open<LearnSpokenActivity>(shadowOf(units).nextStartedActivity)
        val list = learn.findViewById<RecyclerView>(R.id.recyclerView)
        // Progress counts positions in a list of three: two sentences, then the card holding the
        // test button.
        assertEquals("1/3", learn.text(R.id.tv_progress))
        val card = list.findViewHolderForAdapterPosition(0)!!.itemView
        val record = card.findViewById<View>(R.id.btn_record)

        // the sentence's voice is downloaded into its cache file and played from there
        val voice = (list.findViewHolderForAdapterPosition(0) as SpokenLearnAdapter.Item).sentence.getCacheFile(learn)
        // The shadow player must know this path's media info, 1000 ms long with no prepare delay,
        // before the app hands it the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.path), ShadowMediaPlayer.MediaInfo(1000, 0))
        card.findViewById<View>(R.id.btn_play).performClick()
        Backend.waitFor { voice.length() == 16044L }

        // Cancelling must not upload: the hit count after a 300 ms settle equals the count taken
        // before.
        val uploads = server.hits("/app/sentenceUpload")
        hold(record, "はじめまして", cancel = true)
        Backend.settle(300)
        assertEquals(uploads, server.hits("/app/sentenceUpload"))

        // heard: 5 of the 6 characters of はじめまして。
        hold(record, "はじめまいて")
        // 5 of 6 gives 5/6 ≈ 0.833, shown as 83分 and saved as 83 on the sentence's newest scored
        // record.
        Backend.waitFor { card.findViewById<TextView>(R.id.tv_score).text.toString() == "83分" }
        assertEquals(83, records(1, 101).last()["score"].asInt)
        val shown = card.findViewById<TextView>(R.id.tv_sentence).text as Spanned
        // Exactly five spans use this colour, matching the five characters heard.
        assertEquals(5, shown.getSpans(0, shown.length, ForegroundColorSpan::class.java).count { it.foregroundColor == 0xFFF55A0C.toInt() })
        // Once a recording exists, the button for playing it back is shown.
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.btn_play_my).visibility)

        // going on from the second sentence scores and marks that card
        @Suppress("UNCHECKED_CAST")
        LearnSpokenActivity.start(units, learn.intent.getSerializableExtra("intent_list") as List<UnitSentence>, 1)
        // Starting at position 1 opens a fresh screen on the second sentence; idling binds its
        // rows before the holder is looked up.
        val next = open<LearnSpokenActivity>(shadowOf(units).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idle()
        val second = next.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(1) as SpokenLearnAdapter.Item
        hold(second.itemView.findViewById(R.id.btn_record), second.sentence.sentence)
        Backend.waitFor { second.itemView.findViewById<TextView>(R.id.tv_score).text.isNotEmpty() }
        // Scoring the second sentence raises progress to 2/3.
        assertEquals("2/3", next.text(R.id.tv_progress))

        // The test card is off screen until scrolled to; its button starts the loader for result
        // with unit 11.
        list.scrollToPosition(2)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.btn_test).performClick()
        val load = shadowOf(learn).nextStartedActivityForResult
        assertEquals(SpokenTestLoadActivity::class.java.name, load.intent.component!!.className)
        assertEquals(11, load.intent.getIntExtra("intent_unitId", 0))
        // An OK result from the loader finishes the practice screen.
        shadowOf(learn).receiveResult(load.intent, Activity.RESULT_OK, null)
        assertTrue(learn.isFinishing)
    }

    /**
     * The loader's circles pulse while it lives, so frames are paused (else idling never ends) and
     * [frames] moves the clock on a frame at a time: a pending layout holds back other messages.
     */
    private fun loadTest(unitId: Int): SpokenTestLoadActivity {
        val host = home()
        // The host starts the loader for result with 1, the unit id, an image name and 1000, and
        // the intent is taken from the for-result queue.
        SpokenTestLoadActivity.start(host, 1, unitId, "unit.png", 1000)
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        shadowOf(host).nextStartedActivity // the same start, queued here too
        ShadowChoreographer.setPaused(true)
        return open(intent)
    }

    /**
     * Returns whether done held at the end. Each step moves the looper clock one 16 ms frame and
     * sleeps 10 ms so server threads can reply, and the loop stops after ms of wall-clock time.
     */
    private fun frames(ms: Long, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(10)
        }
        return done()
    }

    @Test
    fun theUnitTestLoadsForThreeSecondsBlockingBackThenScoresEachSentence() {
        login(1)
        val asked = server.hits("/app/unitList")
        val load = loadTest(11)
        // The loader must ask unitList once more than before it opened.
        assertTrue(frames(10_000) { server.hits("/app/unitList") > asked })
        frames(300)
        // Back is swallowed while loading: the screen stays and starts nothing.
        load.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        load.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(load.isFinishing)
        assertNull(shadowOf(load).nextStartedActivity)
        // Three seconds on the looper end the load, so the loader returns OK, finishes and starts
        // the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(Activity.RESULT_OK, shadowOf(load).resultCode)
        assertTrue(load.isFinishing)

        val test = open<SpokenTestActivity>(shadowOf(load).nextStartedActivity)
        assertEquals("1/2", test.text(R.id.tv_progress))
        // Saying the whole first sentence scores 100分.
        hold(test.findViewById(R.id.btn_record), "はじめまして")
        assertTrue(frames(10_000) { test.text(R.id.tv_score) == "100分" })
        test.findViewById<View>(R.id.btn_next).performClick()
        assertEquals("わたしは学生です。", test.text(R.id.tv_sentence))
        hold(test.findViewById(R.id.btn_record), "わたしは学生")
        // わたしは学生 is 6 of the 8 characters of わたしは学生です, and 6/8 = 75.
        assertTrue(frames(10_000) { test.text(R.id.tv_score) == "75分" })
        // Test answers are saved with fromType 1 and keyed by testId.
        val saved = server.store().where("spokenRecords") { it["fromType"].asInt == 1 && it.has("score") }
        assertEquals(mapOf(1001 to 100, 1002 to 75), saved.associate { it["testId"].asInt to it["score"].asInt })
        test.findViewById<View>(R.id.btn_next).performClick()
        // Next after the last sentence toasts the average, (100 + 75) / 2 = 87.5 shown as 87, and
        // finishes the test.
        assertEquals("测试完成，平均87分", ShadowToast.getTextOfLatestToast())
        assertTrue(test.isFinishing)
    }

    @Test
    fun theLoaderClosesWithAToastWhenTheUnitHasNoTest() {
        login(1)
        val load = loadTest(12)
        // Unit 12 has no test, so the loader finishes by itself, toasts, and starts no next
        // screen.
        assertTrue(frames(10_000) { load.isFinishing })
        assertEquals("没有测试题！", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(load).nextStartedActivity)
    }

    @Test
    fun listsMissingFromAReplyAreEmpty() {
        // A reply with only myBookList still yields an empty allBookList, and a data object
        // without units yields an empty units list, not null.
        assertEquals(0, BookListRequest().parse("""{"success":true,"data":{"myBookList":[]}}""").data!!.allBookList.size)
        assertEquals(0, BookResultRequest("1").parse("""{"success":true,"data":{}}""").data!!.units.size)
    }
}
