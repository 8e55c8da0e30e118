/*
 * Drives the PK screens end to end under Robolectric against the Backend helper, signing in as
 * user 1 before each test. Each test either walks from the exercise-unit list into a PK, or starts
 * the PK or grade screen directly with a hand-built question list. It then checks the progress
 * label, both players' grades, the result icon and the rank lists. Screens reached by a click are
 * picked up in start order through started(). page and next() act on whichever question fragment
 * the PK shows at that moment, so every step depends on the one before it.
 */
package com.talraro.huixue.japan.ui.learn.exercise

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.school.request.ExerciseQuestion
import app.school.request.OpponentBean as AnswerResult
import app.school.request.bean.OpponentBean
import app.util.JsonParser
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.LineProgress
import com.talraro.huixue.japan.common.view.TitleBarView
import com.talraro.huixue.japan.ui.learn.exercise.Screens.app
import com.talraro.huixue.japan.ui.learn.exercise.Screens.host
import com.talraro.huixue.japan.ui.learn.exercise.Screens.idle
import com.talraro.huixue.japan.ui.learn.exercise.Screens.login
import com.talraro.huixue.japan.ui.learn.exercise.Screens.next
import com.talraro.huixue.japan.ui.learn.exercise.Screens.page
import com.talraro.huixue.japan.ui.learn.exercise.Screens.rows
import com.talraro.huixue.japan.ui.learn.exercise.Screens.say
import com.talraro.huixue.japan.ui.learn.exercise.Screens.started
import com.talraro.huixue.japan.ui.learn.exercise.Screens.tap
import com.talraro.huixue.japan.ui.learn.exercise.Screens.text
import com.talraro.huixue.japan.ui.learn.exercise.pk.QuestionPKActivity
import com.talraro.huixue.japan.ui.learn.exercise.pk.QuestionPKGradeActivity
import com.talraro.huixue.japan.ui.learn.exercise.pk.rank.PKRankActivity
import com.talraro.huixue.japan.ui.learn.exercise.unit.ExerciseUnitActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import testsupport.Backend

@RunWith(RobolectricTestRunner::class)
class PkTest {
    /**
     * Runs when JUnit constructs the instance for each test method, so Backend.start comes before
     * setUp.
     */
    init {
        Backend.start()
    }

    @Before
    fun setUp() {
        // Clears toasts left by earlier tests; the toast assertion in the unplayable-kind test
        // depends on this.
        ShadowToast.reset()
        login(1)
    }

    /**
     * The anonymous TypeToken subclass keeps the element type ArrayList<ExerciseQuestion>, which a
     * plain class literal would lose to erasure.
     */
    private fun questions(json: String): ArrayList<ExerciseQuestion> =
        JsonParser.fromJson(json, object : TypeToken<ArrayList<ExerciseQuestion>>() {}.type)

    /**
     * Reads which drawable resource the view was given, through Robolectric's shadow of its
     * drawable, to tell the win icon from the loss icon.
     */
    private fun ImageView.resId() = shadowOf(drawable).createdFromResId

    @Test
    fun aPkIsPlayedToItsGradeAndRank() {
        ExerciseUnitActivity.start(host(), true, 1)
        val units = started<ExerciseUnitActivity>()
        assertEquals("挑战", units.findViewById<TitleBarView>(R.id.titleBarView).title)
        units.findViewById<View>(R.id.viewPager).tap("单词练习")
        val pk = started<QuestionPKActivity>()
        assertEquals("佐藤同学", pk.text(R.id.tv_name_2))
        assertEquals("1/4", pk.text(R.id.tv_progress))
        pk.findViewById<View>(R.id.btn_back).performClick() // leaving asks first
        assertEquals("是否退出？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        assertFalse(pk.isFinishing)
        // A tap only selects an answer; next() presses the page's submit button and idles so the
        // following question and the updated grades are shown.
        pk.page.tap("せんせい"); pk.next()
        // After one correct answer from each side, both grades read 100.
        assertEquals(listOf("100", "100", "2/4"), listOf(pk.text(R.id.tv_grade_1), pk.text(R.id.tv_grade_2), pk.text(R.id.tv_progress)))
        pk.page.tap("すし"); pk.page.tap("てんぷら"); pk.next()
        pk.page.tap("正确"); pk.next() // the opponent missed this one
        // The expected 66 fits two passes out of three with the fraction dropped.
        assertEquals("66", pk.text(R.id.tv_grade_2))
        pk.page.findViewById<EditText>(R.id.et_text).setText("です"); pk.next()

        // Submitting the last answer starts the grade screen; by then the opponent has missed two
        // of four, hence 50.
        val grade = started<QuestionPKGradeActivity>()
        assertEquals(listOf("100", "50"), listOf(grade.text(R.id.tv_grade_1), grade.text(R.id.tv_grade_2)))
        // The win icon is expected because my grade is above the opponent's.
        assertEquals(R.drawable.learn_exercise_pk_grade_1, grade.findViewById<ImageView>(R.id.iv_icon).resId())

        grade.findViewById<View>(R.id.btn_rank).performClick()
        val rank = started<PKRankActivity>()
        // The list fills from a reply, so names() waits until it has rows before laying it out and
        // reading them.
        fun names(page: Int): List<String> {
            // Each rank tab is a fragment whose root view is the list itself; page 0 is read
            // before the week button is pressed and page 1 after.
            val list = rank.supportFragmentManager.fragments[page].requireView() as RecyclerView
            Backend.waitFor { list.adapter!!.itemCount > 0 }
            return list.rows(R.id.tv_name)
        }
        assertEquals("樱花同学", names(0)[0])
        assertTrue("小林同学" in names(0))
        rank.findViewById<View>(R.id.btn_week).performClick()
        assertEquals(listOf("樱花同学", "佐藤同学"), names(1)) // 小林同学 played three weeks ago
    }

    @Test
    fun aReadAloudQuestionIsAskedAndScoredAgainstTheOpponentsStoredScore() {
        // Seeds an opponent result for paper 103 timed at now: the read-aloud question 5010 scored
        // 60, 5011 scored 0, and accuracy is 30.
        Backend.server.store().insert("exerciseResults", JsonParser.fromJson<JsonObject>("""{"studentId":502,"paperId":103,"accuracy":30,"time":${System.currentTimeMillis()},
            "questions":[{"testId":5010,"passed":false,"score":60},{"testId":5011,"passed":false,"score":0}]}""", JsonObject::class.java))
        // The record button is pressed below, so the microphone permission is granted before the
        // PK opens.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ExerciseUnitActivity.start(host(), true, 1)
        started<ExerciseUnitActivity>().findViewById<View>(R.id.viewPager).tap("综合练习")
        val pk = started<QuestionPKActivity>()
        assertEquals(listOf("0", "0", "1/2"), listOf(pk.text(R.id.tv_grade_1), pk.text(R.id.tv_grade_2), pk.text(R.id.tv_progress)))
        // Queues the spoken text for the shadow AudioRecord before recording starts.
        say("おはようございます")
        pk.page.findViewById<View>(R.id.btn_record).performClick()
        // Keeps the recording running for a moment so some audio frames are read between the two
        // presses.
        Thread.sleep(300)
        pk.page.findViewById<View>(R.id.btn_record).performClick()
        // Scoring arrives asynchronously, so the test waits for the page's grade label before
        // moving on.
        Backend.waitFor { pk.page.findViewById<TextView>(R.id.tv_grade).text.isNotEmpty() }
        pk.next()
        // The opponent's 60 is its stored score for the read-aloud question; its final 30 matches
        // the stored accuracy.
        assertEquals(listOf("100", "60", "2/2"), listOf(pk.text(R.id.tv_grade_1), pk.text(R.id.tv_grade_2), pk.text(R.id.tv_progress)))
        pk.page.tap("ねこ"); pk.next()
        val grade = started<QuestionPKGradeActivity>()
        assertEquals(listOf("100", "30"), listOf(grade.text(R.id.tv_grade_1), grade.text(R.id.tv_grade_2)))
    }

    @Test
    fun aKindNoPageIsWrittenForIsLeftOutOfThePk() {
        // The first entry has a kind (9) that the PK is expected to have no page for, so it should
        // be dropped.
        val list = questions(
            """[{"type":9,"content":"?","answers":[{"id":1}]},
            {"type":1,"content":"「先生」的读音是？","answers":[{"id":5001,"correctAnswer":"B","choices":[{"text":"がくせい"},{"text":"せんせい"}]}]}]"""
        )
        QuestionPKActivity.start(host(), 2, 11, 101, list, OpponentBean())
        val pk = started<QuestionPKActivity>()
        // "2/2" at the start shows that the dropped entry still counts in both the position and
        // the total.
        assertEquals("2/2", pk.text(R.id.tv_progress))
        pk.page.tap("せんせい"); pk.next()
        started<QuestionPKGradeActivity>()
        // No toast means dropping the entry put no error message on screen.
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theBarSplitsByScoreAndATieWins() {
        // My only answer is wrong (B against A) and the opponent passed question 7, so the shown
        // grades come out 0 and 100 whatever scores are passed to start().
        val list = questions("""[{"type":1,"answers":[{"id":7,"correctAnswer":"A","userAnswer":"B"}]}]""")
        val opponent = OpponentBean().apply { questions.add(AnswerResult().apply { testId = 7; passed = true }) }
        // The scores passed to start() only decide the icon: 50 against 50 is a tie and expects
        // the win icon, while 49 expects the loss icon.
        for ((mine, icon) in listOf(50 to R.drawable.learn_exercise_pk_grade_1, 49 to R.drawable.learn_exercise_pk_grade_2)) {
            QuestionPKGradeActivity.start(host(), mine, 50, 101, list, opponent)
            val grade = started<QuestionPKGradeActivity>()
            assertEquals(icon, grade.findViewById<ImageView>(R.id.iv_icon).resId())
            assertEquals(listOf("0", "100"), listOf(grade.text(R.id.tv_grade_1), grade.text(R.id.tv_grade_2)))
            // Lets the bar animation finish before its progress is read.
            idle(1000)
            assertEquals(0f, grade.findViewById<LineProgress>(R.id.pkScoreProgress).progress) // all the opponent's
        }
    }
}
