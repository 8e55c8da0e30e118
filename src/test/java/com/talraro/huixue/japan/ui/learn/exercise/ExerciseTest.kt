/*
 * Tests the exercise flow against a local test backend: the unit list with its section pages, a
 * quiz answered question by question, its grade and detail screens, the mistake book, and the
 * listening, word-order and read-aloud question types. The `Screens` helpers start screens from a
 * host and fetch the one just started (`started`), tap text, move to the next question and read
 * text. Each test starts with `login(1)`, and the mistake-book test then switches to student 502
 * to get its own rows. `tearDown` resets the shadow audio record source after every test.
 */
package com.talraro.huixue.japan.ui.learn.exercise

import android.Manifest
import android.content.Intent
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.fileutil.PcmRecorder
import app.learn.question.ui.QuestionFragment
import app.school.request.AnswerListRequest
import com.google.gson.JsonObject
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.TitleBarView
import com.talraro.huixue.japan.ui.learn.exercise.Screens.app
import com.talraro.huixue.japan.ui.learn.exercise.Screens.host
import com.talraro.huixue.japan.ui.learn.exercise.Screens.find
import com.talraro.huixue.japan.ui.learn.exercise.Screens.idle
import com.talraro.huixue.japan.ui.learn.exercise.Screens.login
import com.talraro.huixue.japan.ui.learn.exercise.Screens.next
import com.talraro.huixue.japan.ui.learn.exercise.Screens.page
import com.talraro.huixue.japan.ui.learn.exercise.Screens.rows
import com.talraro.huixue.japan.ui.learn.exercise.Screens.say
import com.talraro.huixue.japan.ui.learn.exercise.Screens.started
import com.talraro.huixue.japan.ui.learn.exercise.Screens.tap
import com.talraro.huixue.japan.ui.learn.exercise.Screens.text
import com.talraro.huixue.japan.ui.learn.exercise.unit.ExerciseUnitActivity
import com.talraro.huixue.japan.ui.learn.mistake.MistakeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowToast
import testsupport.Backend

@RunWith(RobolectricTestRunner::class)
class ExerciseTest {
    private val server = Backend.start()

    @Before
    fun setUp() {
        // Clears toasts left from before, so waits on the latest toast text match only toasts from
        // this test.
        ShadowToast.reset()
        login(1)
    }

    @After
    fun tearDown() = ShadowAudioRecord.clearSource()

    /**
     * Opens the unit list of course 1, taps the named section, and returns the quiz screen that
     * tap started.
     */
    private fun quiz(section: String): QuestionActivity {
        ExerciseUnitActivity.start(host(), false, 1)
        started<ExerciseUnitActivity>().findViewById<View>(R.id.viewPager).tap(section)
        return started()
    }

    @Test
    fun unitsShowTheirSectionsAndAnEmptyCourseSaysSo() {
        ExerciseUnitActivity.start(host(), false, 1)
        val units = started<ExerciseUnitActivity>()
        assertEquals("练习", units.findViewById<TitleBarView>(R.id.titleBarView).title)
        val pager = units.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(2, pager.adapter!!.count)
        assertTrue(pager.find("第1课 初次见面") != null && pager.find("听力练习") != null)

        // Course 99 is expected to have no exercises: a toast appears and no screen is started.
        ExerciseUnitActivity.start(host(), false, 99)
        Backend.waitFor { ShadowToast.getTextOfLatestToast() == "暂时没有习题" }
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aQuizIsAnsweredGradedDetailedAndItsMistakeKept() {
        val quiz = quiz("单词练习")
        assertEquals("1/4", quiz.text(R.id.tv_progress))
        quiz.page.tap("せんせい"); quiz.next()
        // Tapping next with no answer chosen must keep the quiz on question 1, as the unchanged
        // progress shows.
        quiz.next() // unanswered: stays
        assertEquals("2/4", quiz.text(R.id.tv_progress))
        quiz.page.tap("すし"); quiz.next() // wrong: the answer is すし and てんぷら
        quiz.page.tap("正确"); quiz.next()
        // The spaces around the text are part of the test. The grade of 75% needs this answer
        // counted as right: questions 1, 3 and 4 correct out of 4 gives 3/4 = 75%.
        quiz.page.findViewById<EditText>(R.id.et_text).setText(" です "); quiz.next()

        val grade = started<QuestionGradeActivity>()
        assertTrue(quiz.isFinishing)
        assertEquals("正确率 75%", grade.text(R.id.tv_grade))
        // 75 is below the 80 threshold checked in the next test, so this grade is a failure.
        assertEquals("挑战失败", grade.text(R.id.tv_grade_hint))

        grade.findViewById<View>(R.id.btn_detail).performClick()
        val detail = started<QuestionResultDetailActivity>()
        val answers = detail.findViewById<RecyclerView>(R.id.recyclerView).rows(R.id.tv_answer)
        assertEquals(4, answers.size)
        assertTrue(answers[0].endsWith("答案：B\n解析：先生读作 せんせい。"))
        assertTrue(answers[1].contains("答案：AAC")) // given A struck out, then the right AC

        // The wrong multiple-choice question from this quiz is expected to show up in the mistake
        // book.
        val mistakes = Backend.up(Robolectric.buildActivity(MistakeActivity::class.java))
        val list = mistakes.findViewById<RecyclerView>(R.id.recyclerView)
        Backend.waitFor { list.adapter!!.itemCount > 0 }
        assertTrue(list.rows(R.id.tv_content).any { it.endsWith(". 下面哪些是食物？") })
    }

    @Test
    fun gradeSucceedsFromEightyAndRedoReopensTheQuiz() {
        val parameter = AnswerListRequest.AnswerListParams(2, 101, 0, "accuracy", false)
        // 79 and 80 sit on either side of the pass threshold. 79 must show the failure hint and
        // background 2, and 80 the success hint and background 1.
        for ((grade, hint, background) in listOf(Triple(79, "挑战失败", R.drawable.learn_exercise_question_grade_bg_2), Triple(80, "挑战成功", R.drawable.learn_exercise_question_grade_bg_1))) {
            QuestionGradeActivity.launch(host(), grade, parameter)
            val screen = started<QuestionGradeActivity>()
            assertEquals(hint, screen.text(R.id.tv_grade_hint))
            // `createdFromResId` tells which drawable resource the image view was loaded from.
            assertEquals(background, shadowOf(screen.findViewById<ImageView>(R.id.iv_background).drawable).createdFromResId)
            if (grade == 80) {
                screen.findViewById<View>(R.id.btn_redo).performClick()
                // Redo must open a new quiz at question 1 and finish the grade screen.
                assertEquals("1/4", started<QuestionActivity>().text(R.id.tv_progress))
                assertTrue(screen.isFinishing)
            }
        }
    }

    @Test
    fun listeningWordOrderAndReadAloudMarkTheirAnswers() {
        val quiz = quiz("听力练习")
        for (seq in listOf("1.", "2.")) {
            (quiz.page.find(seq)!!.parent.parent as View).performClick()
            // Picks the first option for the questions numbered 1 and 2. The expected result,
            // right then wrong, shows the first option is correct only for question 1.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        }
        val listening = quiz.supportFragmentManager.findFragmentById(R.id.container) as QuestionFragment
        quiz.next()
        assertEquals(listOf(true, false), listening.questionBean.answers.map { it.isCorrect })

        // word order: the finished sentence shows each wrong word struck out before the right one
        val sentence = quiz.page.findViewById<android.widget.TextView>(R.id.tv_sentence)
        val options = quiz.page.findViewById<RecyclerView>(R.id.rv_option)
        options.rows(R.id.tv_word)
        listOf("がくせい", "わたしは", "がくせい", "です").forEach { options.tap(it) } // a word taps once
        // Traced: the first がくせい is wrong for slot 1 and is struck before the right わたしは. The next
        // tap, わたしは, is wrong for slot 2 and is struck before the right がくせい. The second がくせい tap
        // is ignored, and です fills slot 3. That gives two struck words and the marks false, false,
        // true.
        assertEquals("がくせいわたしはわたしはがくせいです", sentence.text.toString())
        assertEquals(2, (sentence.text as Spanned).getSpans(0, sentence.length(), StrikethroughSpan::class.java).size)
        val order = quiz.supportFragmentManager.findFragmentById(R.id.container) as QuestionFragment
        quiz.next()
        assertEquals(listOf(false, false, true), order.questionBean.answers.map { it.isCorrect })
        // The grade screen must open once the last listening question is passed.
        started<QuestionGradeActivity>()

        // read aloud: record, upload, and the recognizer's text scores the reading
        ExerciseUnitActivity.start(host(), false, 1)
        val units = started<ExerciseUnitActivity>()
        // The microphone permission is granted before the section opens, so the read-aloud page
        // can record.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        units.findViewById<View>(R.id.viewPager).tap("综合练习")
        val readAloud = started<QuestionActivity>()
        say("おはようございます")
        readAloud.page.findViewById<View>(R.id.btn_record).performClick()
        // Waits so the recorder runs between the start tap and the stop tap.
        Thread.sleep(300)
        readAloud.page.findViewById<View>(R.id.btn_record).performClick()
        Backend.waitFor { readAloud.page.findViewById<android.widget.TextView>(R.id.tv_grade).text.isNotEmpty() }
        assertEquals("100", readAloud.text(R.id.tv_grade))
        val reading = readAloud.supportFragmentManager.findFragmentById(R.id.container) as QuestionFragment
        readAloud.next()
        assertTrue(reading.questionBean.answers[0].isCorrect)
        // The first answer is scored right, and the progress then shows question 2 of 2.
        assertEquals("2/2", readAloud.text(R.id.tv_progress))
    }

    @Test
    fun leavingAReadAloudWhileRecordingLetsTheMicrophoneGo() {
        ExerciseUnitActivity.start(host(), false, 1)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        started<ExerciseUnitActivity>().findViewById<View>(R.id.viewPager).tap("综合练习")
        var intent: Intent? = null
        // The intent is taken by hand so the test holds the activity controller and can drive
        // pause, stop and destroy itself.
        Backend.waitFor { intent = shadowOf(app).nextStartedActivity; intent != null }
        val screen = Robolectric.buildActivity(QuestionActivity::class.java, intent)
        Backend.up(screen)
        Backend.waitFor { screen.get().supportFragmentManager.findFragmentById(R.id.container) != null }
        // The old recording file is deleted first, so `exists()` below can only pass if the screen
        // writes a new file while closing.
        val recording = PcmRecorder.getDefaultSaveFile(app).apply { delete() }
        say("おはようございます")
        screen.get().page.findViewById<View>(R.id.btn_record).performClick()
        // Lets the recording start before the screen is left mid-recording.
        Thread.sleep(100)
        screen.pause()
        // Runs posted work between pause and stop, so steps queued by pausing happen before the
        // screen is destroyed.
        idle()
        screen.stop().destroy()
        Backend.waitFor { recording.exists() } // the recording ended with the screen
    }

    @Test
    fun theMistakeBookSortsAndFilters() {
        login(502)
        // `age` is subtracted from the current time in milliseconds, so a larger age makes an
        // older mistake.
        fun mistake(question: Int, type: Int, count: Int, age: Long) = server.store().insert("exerciseMistakes", JsonObject().apply {
            addProperty("studentId", 502); addProperty("questionId", question); addProperty("type", type)
            addProperty("wrongCount", count); addProperty("time", System.currentTimeMillis() - age)
            add("answers", JsonObject().apply { addProperty("5001", "A") })
        })
        // The three rows differ in type (2, 3, 4), wrong count (3, 1, 2) and age (50 s, 10 s, 30
        // s), so each sort or filter choice gives a different order or subset.
        mistake(1001, 2, 3, 50_000); mistake(1005, 3, 1, 10_000); mistake(1008, 4, 2, 30_000)
        val screen = Backend.up(Robolectric.buildActivity(MistakeActivity::class.java))
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Rows are compared by their text after the first ". ", so numbering prefixes don't affect
        // the comparison.
        fun shown(): List<String> { Backend.waitFor { list.adapter!!.itemCount > 0 }; return list.rows(R.id.tv_content).map { it.substringAfter(". ") } }
        fun choose(button: Int, item: Int) {
            screen.findViewById<View>(button).performClick()
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
            // Each choice reloads the list, so the test waits before reading the rows.
            Backend.settle(300)
        }
        assertEquals("按重点标记排序", screen.text(R.id.btn_sort))
        assertEquals(listOf("「先生」的读音是？", "图中的动物是什么？", "听录音，回答问题。"), shown())
        choose(R.id.btn_sort, 1)
        // Sort choice 1 is expected to show exactly the reverse of the default order.
        assertEquals(listOf("听录音，回答问题。", "图中的动物是什么？", "「先生」的读音是？"), shown())
        choose(R.id.btn_type, 2)
        assertEquals("听力错题", screen.text(R.id.btn_type))
        // Type choice 2 must relabel its button and keep just one of the three mistakes.
        assertEquals(listOf("听录音，回答问题。"), shown())
        // Filtering leaves the screen open even with a single row shown.
        assertFalse(screen.isFinishing)
    }
}
