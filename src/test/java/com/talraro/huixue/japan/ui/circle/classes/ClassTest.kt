/*
 * Robolectric tests for class features in the circle: the check-in record with its month, class
 * and type filters, a teacher releasing a task, a student answering with text and a picture, likes
 * and comments on answers, the class page, and the member list. Tests use the helpers from
 * Screens: signIn picks the user, launch or open builds a screen, and waitTexts or Backend.waitFor
 * polls until the asynchronous replies show. Results from pickers are delivered by hand with
 * receiveResult, feeding a child screen's result code and intent back to its parent. Each flow is
 * checked both on screen and in the rows read back through db.
 */
package com.talraro.huixue.japan.ui.circle.classes

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.circle.member.MemberListAdapter
import app.ui.monthpicker.MonthPickerDialog
import app.user.UserManager
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.media.image.select.SelectImageActivity
import com.talraro.huixue.japan.common.media.image.select.SelectImageTest
import com.talraro.huixue.japan.ui.circle.classes.answer.send.SendAnswerActivity
import com.talraro.huixue.japan.ui.circle.classes.details.ClassDetailsActivity
import com.talraro.huixue.japan.ui.circle.classes.member.ClassMemberListActivity
import com.talraro.huixue.japan.ui.circle.classes.question.details.QuestionDetailsActivity
import com.talraro.huixue.japan.ui.circle.classes.question.send.SelectClassActivity
import com.talraro.huixue.japan.ui.circle.classes.question.send.SendQuestionActivity
import com.talraro.huixue.japan.ui.circle.classes.sign.record.SignInRecordActivity
import com.talraro.huixue.japan.ui.circle.click
import com.talraro.huixue.japan.ui.circle.launch
import com.talraro.huixue.japan.ui.circle.main.CircleMainActivity
import com.talraro.huixue.japan.ui.circle.open
import com.talraro.huixue.japan.ui.circle.personal.PersonalActivity
import com.talraro.huixue.japan.ui.circle.rows
import com.talraro.huixue.japan.ui.circle.signIn
import com.talraro.huixue.japan.ui.circle.text
import com.talraro.huixue.japan.ui.circle.texts
import com.talraro.huixue.japan.ui.circle.waitTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.Store
import testsupport.Backend
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ClassTest {
    /**
     * JUnit creates a new instance for every test method, so Backend.start runs once per test.
     */
    private val server = Backend.start()
    /**
     * A getter, so each access calls server.store() again.
     */
    private val db get() = server.store()

    /**
     * Clearing toasts lets the validation checks read only this test's latest toast.
     */
    @Before
    fun reset() = ShadowToast.reset()

    /**
     * Matches on the string form of one field; single() fails on zero or several matches, so each
     * lookup also asserts that the row is unique.
     */
    private fun row(table: String, key: String, value: String) = db.where(table) { Store.str(it, key) == value }.single()

    /**
     * Reads a TextView found on the activity, beside the View.text helper imported from Screens.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The check-in record, at May 2024 picked in its month picker. */
    private fun SignInRecordActivity.atMay2024() {
        // Waiting for both classes first ensures the record has loaded before the month picker is
        // used. The year and month are set on the dialog's fields and it is shown again before
        // btn_ok confirms.
        Backend.waitFor { findViewById<RecyclerView>(R.id.rv_classes).rows().size == 2 }
        click(R.id.tv_yearMonth)
        (ShadowDialog.getLatestDialog() as MonthPickerDialog).apply { selectYear = 2024; selectMonth = 5; show() }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
    }

    /**
     * Every grid child is cast to TextView, blank cells included; only selected cells count, in
     * grid order.
     */
    private fun SignInRecordActivity.checkedDays() = findViewById<GridLayout>(R.id.gridLayout).let { grid ->
        (0 until grid.childCount).map { grid.getChildAt(it) as TextView }.filter { it.isSelected }.map { it.text.toString() }
    }

    /**
     * User 1 reaches the check-in record from the home page. May 2024 shows two classes, two
     * check-ins and days 6 and 9 checked. Switching class empties both, and a check-in opens its
     * task with the answer's id.
     */
    @Test
    fun checkInRecordShowsTheMonthOfAClassAndOpensAnAnswersTask() {
        signIn(1)
        val home = launch(PersonalActivity::class.java) { PersonalActivity.start(it) }
        home.click(R.id.btn_clock)
        val a = open(SignInRecordActivity::class.java, shadowOf(home).nextStartedActivity)
        a.atMay2024()
        // Rows of rv_classes are TextViews themselves.
        assertEquals(listOf("N2冲刺班", "N3基础班"), a.findViewById<RecyclerView>(R.id.rv_classes).rows().map { (it as TextView).text.toString() })
        assertEquals("2024年5月", a.text(R.id.tv_yearMonth))
        val list = a.findViewById<RecyclerView>(R.id.postsListView)
        list.waitTexts(R.id.tv_content) { it == listOf("语法练习做完了，第5题不太确定。", "读了三遍，「は」和「が」的区别更清楚了。") }
        Backend.waitFor { a.checkedDays() == listOf("6", "9") }
        // May 2024 began on a Wednesday: three blank cells, then 31 days
        assertEquals(34, a.findViewById<GridLayout>(R.id.gridLayout).childCount)

        // The second class has no check-ins that month, so the list and the calendar both clear;
        // the first class brings both back.
        a.findViewById<RecyclerView>(R.id.rv_classes).rows()[1].performClick()
        list.waitTexts(R.id.tv_content) { it.isEmpty() }
        Backend.waitFor { a.checkedDays().isEmpty() }
        a.findViewById<RecyclerView>(R.id.rv_classes).rows()[0].performClick()
        list.waitTexts(R.id.tv_content) { it.size == 2 }
        list.rows()[0].performClick()
        val task = shadowOf(a).nextStartedActivity
        assertEquals(QuestionDetailsActivity::class.java.name, task.component?.className)
        // The tapped check-in is expected to carry task id 2 and answer id 3.
        assertEquals(2, task.getIntExtra("intent_classTaskId", 0))
        assertEquals(3, task.getIntExtra("intent_answerId", 0))
    }

    @Test
    fun typeFilterNarrowsCheckInsAndCalendarAndIsHighlighted() {
        signIn(1)
        // Started with a plain intent that has no extras.
        val a = launch(SignInRecordActivity::class.java) { it.startActivity(Intent(it, SignInRecordActivity::class.java)) }
        a.atMay2024()
        val list = a.findViewById<RecyclerView>(R.id.postsListView)
        list.waitTexts(R.id.tv_content) { it.size == 2 }
        a.click(R.id.filterButton)
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // Before filtering, btn_0 carries one text colour; after btn_1 is picked, the label, the
        // list and the calendar narrow together.
        assertEquals(0xFF506CE7.toInt(), popup.findViewById<TextView>(R.id.btn_0).currentTextColor)
        popup.findViewById<View>(R.id.btn_1).performClick()
        assertEquals("早读", a.text(R.id.filterButton))
        list.waitTexts(R.id.tv_content) { it == listOf("读了三遍，「は」和「が」的区别更清楚了。") }
        Backend.waitFor { a.checkedDays() == listOf("6") }
        // The same contentView is reused on reopening; the chosen button now has the colour btn_0
        // had, and btn_0 the other.
        a.click(R.id.filterButton)
        assertEquals(0xFF506CE7.toInt(), popup.findViewById<TextView>(R.id.btn_1).currentTextColor)
        assertEquals(0xFF676767.toInt(), popup.findViewById<TextView>(R.id.btn_0).currentTextColor)
        // Picking btn_4 leaves only the other check-in and day 9.
        popup.findViewById<View>(R.id.btn_4).performClick()
        list.waitTexts(R.id.tv_content) { it == listOf("语法练习做完了，第5题不太确定。") }
        Backend.waitFor { a.checkedDays() == listOf("9") }
    }

    /**
     * The sender checks class, task type and end date in that order, showing one toast for each
     * missing value. After it finishes, the task is stored and notices are written for the class's
     * students.
     */
    @Test
    fun teacherReleasesATaskToAClassAndItsStudentsAreTold() {
        signIn(2)
        val send = launch(SendQuestionActivity::class.java) { it.startActivity(Intent(it, SendQuestionActivity::class.java)) }
        send.click(R.id.btn_send)
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast())
        send.click(R.id.btn_class)
        val pickIntent = shadowOf(send).nextStartedActivityForResult
        val pick = open(SelectClassActivity::class.java, pickIntent.intent)
        val classes = pick.findViewById<RecyclerView>(R.id.recyclerView)
        classes.waitTexts(R.id.text) { it == listOf("N2冲刺班", "N3基础班") }
        // Typing in editText filters the class rows straight away, which is why texts is read
        // without waiting.
        pick.findViewById<EditText>(R.id.editText).setText("N3")
        assertEquals(listOf("N3基础班"), classes.texts(R.id.text))
        classes.rows()[0].performClick()
        // The picker's own result code and intent are passed back to the sender.
        shadowOf(send).receiveResult(pickIntent.intent, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        assertEquals("N3基础班", send.text(R.id.btn_class))

        send.click(R.id.btn_send)
        assertEquals("请选择任务类型", ShadowToast.getTextOfLatestToast())
        send.click(R.id.btn_type)
        // The fourth row of the type dialog is the one whose label is asserted next.
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView).rows()[3].performClick()
        assertEquals("作业", send.text(R.id.btn_type))
        send.findViewById<EditText>(R.id.et_theme).setText("第4课单词听写")
        send.click(R.id.btn_send)
        assertEquals("请选择截止日期", ShadowToast.getTextOfLatestToast())
        send.click(R.id.btn_endTime)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2030, 0, 15) }.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Backend.waitFor { send.text(R.id.btn_endTime) == "截止 2030-01-15" }
        send.click(R.id.btn_send)
        Backend.waitFor { send.isFinishing }

        val task = row("classTasks", "theme", "第4课单词听写")
        // The stored end time adds 23:59:59 to the picked day, and the chosen class is stored by
        // id and by name.
        assertEquals(listOf("2", "N3基础班", "作业", "2030-01-15 23:59:59"), listOf("classId", "className", "taskType", "endtime").map { Store.str(task, it) })
        val told = db.where("notices") { Store.str(it, "taskId") == "${Store.id(task)}" }.map { Store.str(it, "userId") }
        // Compared as a set, so the order of the notice rows does not matter.
        assertEquals(setOf("1", "901"), told.toSet())
    }

    /**
     * User 1 answers task 2: empty sends are refused, one picture is picked through the real
     * picker, and the saved answer, its uploaded bytes and the refreshed list are checked.
     */
    @Test
    fun studentAnswersATaskWithTextAndAPictureAndSeesItListed() {
        signIn(1)
        // The start helper takes an Activity, hence the cast; 0 is passed as its last argument.
        val details = launch(QuestionDetailsActivity::class.java) { QuestionDetailsActivity.start(it as Activity, 2, 0) }
        Backend.waitFor { details.text(R.id.tv_titleBar) == "第3课语法练习" }
        val list = details.findViewById<RecyclerView>(R.id.postsListView)
        list.waitTexts(R.id.tv_content) { it == listOf("语法练习做完了，第5题不太确定。") }
        val header = list.rows()[0]
        assertEquals("作业", header.text(R.id.tv_question_type))
        assertEquals(View.VISIBLE, header.findViewById<View>(R.id.question_audioPlayLargeView).visibility)
        header.findViewById<View>(R.id.btn_answer).performClick()

        val answerIntent = shadowOf(details).nextStartedActivityForResult
        val send = open(SendAnswerActivity::class.java, answerIntent.intent)
        assertEquals("第3课语法练习", send.text(R.id.tv_question_title))
        send.click(R.id.btn_send)
        assertEquals("请输入回答内容或添加图片", ShadowToast.getTextOfLatestToast())
        send.findViewById<EditText>(R.id.et_answer).setText("第5题应该选「ものの」")
        val picture = File.createTempFile("answer", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The temp file's path is set in SelectImageTest.paths and its Media provider is
        // registered under MediaStore.AUTHORITY before the picker opens.
        SelectImageTest.paths = listOf(picture.path)
        Robolectric.setupContentProvider(SelectImageTest.Media::class.java, MediaStore.AUTHORITY)
        send.click(R.id.btn_picture)
        val pick = shadowOf(send).nextStartedActivityForResult
        val picker = open(SelectImageActivity::class.java, pick.intent)
        // Selects the picture in the picker's second row.
        picker.findViewById<RecyclerView>(R.id.recyclerView).rows()[1].findViewById<View>(R.id.btn_select).performClick()
        picker.click(R.id.btn_ok)
        shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        assertEquals(1, send.findViewById<LinearLayout>(R.id.ll_pictures).childCount)
        send.click(R.id.btn_send)
        Backend.waitFor { send.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(send).resultCode)

        val answer = row("classAnswers", "answerText", "第5题应该选「ものの」")
        assertEquals(listOf("2", "1", "1"), listOf("taskId", "userId", "type").map { Store.str(answer, it) })
        val upload = answer.getAsJsonArray("files").single().asString
        // The upload must hold exactly the three bytes written, so the file reached the server
        // unchanged.
        assertTrue(server.upload(upload.substringAfterLast('/'))!!.readBytes().contentEquals(byteArrayOf(1, 2, 3)))

        // Returning RESULT_OK with no data to the details screen makes it reload, and the new
        // answer comes first.
        shadowOf(details).receiveResult(answerIntent.intent, Activity.RESULT_OK, null)
        list.waitTexts(R.id.tv_content) { it.firstOrNull() == "第5题应该选「ものの」" }
    }

    /**
     * User 1, saved again with role 2, opens task 1 at answer 1. A like is toggled on and off. The
     * teacher's comment can only be replied to, and only one's own reply offers deletion.
     */
    @Test
    fun answersAreLikedCommentedOnRepliedToAndOwnCommentsDeleted() {
        signIn(1)
        UserManager.saveUserInfo(UserManager.getUserInfo()!!.apply { role = 2 })
        val details = launch(QuestionDetailsActivity::class.java) { QuestionDetailsActivity.start(it as Activity, 1, 1) }
        val list = details.findViewById<RecyclerView>(R.id.postsListView)
        // the answer opened comes first
        list.waitTexts(R.id.tv_content) { it == listOf("读了三遍，「は」和「が」的区别更清楚了。", "早读打卡！") }
        // answer() re-reads row 1 on every call, because rows are rebound after each refresh.
        fun answer() = list.rows()[1]
        assertEquals("赞 1", answer().text(R.id.btn_like))
        answer().findViewById<View>(R.id.btn_like).performClick()
        Backend.waitFor { answer().text(R.id.btn_like) == "赞 2" }
        // A liked answer also marks its like button selected.
        assertTrue(answer().findViewById<View>(R.id.btn_like).isSelected)
        answer().findViewById<View>(R.id.btn_like).performClick()
        Backend.waitFor { answer().text(R.id.btn_like) == "赞 1" }
        assertTrue(db.where("classAnswerLikes") { Store.str(it, "userId") == "1" }.isEmpty())

        // Reads the comment TextViews afresh from ll_comments on each call.
        fun comments() = answer().findViewById<LinearLayout>(R.id.ll_comments).let { c -> (0 until c.childCount).map { c.getChildAt(it) as TextView } }
        // Clicking another user's comment opens an AlertDialog whose view is an EditText for the
        // reply.
        comments().single { it.text == "山田老师：读得很好，继续加油！" }.performClick()
        (shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view as EditText).setText("谢谢老师")
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Backend.waitFor { comments().map { it.text.toString() } == listOf("山田老师：读得很好，继续加油！", "樱花同学 回复 山田老师：谢谢老师") }
        // The stored reply keeps sender and addressee ids and their identity values: 1 and 2 for
        // the sender, 2 and 1 for the addressee.
        assertEquals(listOf("1", "2", "2", "1"), listOf("userId", "identity", "toUserId", "toIdentity").map { Store.str(row("classComments", "content", "谢谢老师"), it) })

        comments()[0].performClick() // the teacher's: a reply, never a deletion
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view is EditText)
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        comments()[1].performClick()
        // One's own comment asks for confirmation instead of opening a reply box.
        assertEquals("删除这条评论？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Backend.waitFor { comments().size == 1 }
        assertTrue(db.where("classComments") { Store.str(it, "content") == "谢谢老师" }.isEmpty())
    }

    /**
     * User 1 opens a class notice on the notices tab to reach class N2. Its tasks can be narrowed
     * by type, its materials by category, and the members button passes the class's circle id.
     */
    @Test
    fun aClassNoticeOpensTheClassPageWithItsTasksByTypeMaterialsAndMembers() {
        signIn(1)
        val main = launch(CircleMainActivity::class.java) { CircleMainActivity.start(it) }
        main.click(R.id.btn_tabNotice)
        val notices = main.findViewById<RecyclerView>(R.id.noticeRecyclerView)
        notices.waitTexts(R.id.tv_content) { "N2冲刺班上传了新的资料" in it }
        notices.rows().single { it.text(R.id.tv_content) == "N2冲刺班上传了新的资料" }.performClick()
        val page = open(ClassDetailsActivity::class.java, shadowOf(main).nextStartedActivity)
        assertEquals("N2冲刺班", page.text(R.id.tv_title))

        val tasks = page.findViewById<RecyclerView>(R.id.exerciseListView)
        tasks.waitTexts(R.id.tv_title) { it == listOf("第3课语法练习", "朗读第3课课文") }
        // The type button leaves only the matching task; its row opens task 1.
        page.click(R.id.btn_zaodu)
        tasks.waitTexts(R.id.tv_title) { it == listOf("朗读第3课课文") }
        tasks.rows()[0].performClick()
        assertEquals(1, shadowOf(page).nextStartedActivity.getIntExtra("intent_classTaskId", 0))

        page.click(R.id.btn_tabResource)
        val materials = page.findViewById<RecyclerView>(R.id.rv_resources)
        materials.waitTexts(R.id.tv_name) { it == listOf("第3课课件.pdf") }
        val types = page.findViewById<LinearLayout>(R.id.ll_resourceTypes)
        assertEquals(listOf("课件", "单词表"), (0 until types.childCount).map { (types.getChildAt(it) as TextView).text.toString() })
        // Tapping the second category lists its files and moves the selection from the first
        // category.
        types.getChildAt(1).performClick()
        materials.waitTexts(R.id.tv_name) { it == listOf("第3课单词表.pdf", "第2课单词表.pdf") }
        assertTrue(types.getChildAt(1).isSelected && !types.getChildAt(0).isSelected)

        page.click(R.id.btn_members)
        val members = shadowOf(page).nextStartedActivity
        assertEquals(ClassMemberListActivity::class.java.name, members.component?.className)
        assertEquals(5, members.getIntExtra("intent_circleId", 0))
    }

    /**
     * The member list marks one admin and one muted member. MemberListAdapter.filter applies at
     * once, matching either a nickname or a login name.
     */
    @Test
    fun classMembersShowAdminAndMutedBadgesAndFilterByKeyword() {
        signIn(1)
        val a = launch(ClassMemberListActivity::class.java) { ClassMemberListActivity.start(it, 5) }
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        list.waitTexts(R.id.tv_nickname) { it == listOf("山田老师", "樱花同学", "高桥同学", "田中同学") }
        fun shown(id: Int) = list.rows().map { it.findViewById<View>(id).visibility == View.VISIBLE }
        assertEquals(listOf(true, false, false, false), shown(R.id.iv_admin))
        assertEquals(listOf(false, false, true, false), shown(R.id.iv_shutup))
        val adapter = list.adapter as MemberListAdapter
        adapter.filter("同学")
        assertEquals(listOf("樱花同学", "高桥同学", "田中同学"), list.texts(R.id.tv_nickname))
        adapter.filter("13800") // a login name
        assertEquals(listOf("樱花同学"), list.texts(R.id.tv_nickname))
    }
}
