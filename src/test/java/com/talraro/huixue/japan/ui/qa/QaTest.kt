/*
 * Drives each Q&A screen under Robolectric. Each test writes rows into the backend's store, logs a
 * user in through UserManager, opens an activity, and waits on Backend until the screen or the
 * store shows the expected change. Questions and answers are both "dongtai" rows: a question has
 * parentId 0, and an answer's parentId is its question's id. Navigation helpers capture the next
 * started activity and check its class. Tests then pass that captured intent to open(), so extras
 * such as intent_questionId reach the next screen exactly as the app built them. List helpers
 * force a layout and flatten each row's visible texts into one string for assertions.
 */
package com.talraro.huixue.japan.ui.qa

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ring.RingManager
import app.user.UserInfo
import app.user.UserManager
import com.app.core.shared.feature.qa.home.tab.HotQuestionFragment
import com.app.core.shared.feature.qa.home.tab.NewQuestionFragment
import com.google.gson.JsonObject
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.account.login.LoginActivity
import com.talraro.huixue.japan.ui.main.MainActivity
import com.talraro.huixue.japan.ui.qa.answer.detail.AnswerDetailActivity
import com.talraro.huixue.japan.ui.qa.answer.send.SendAnswerActivity
import com.talraro.huixue.japan.ui.qa.invite.InviteActivity
import com.talraro.huixue.japan.ui.qa.main.QAMainActivity
import com.talraro.huixue.japan.ui.qa.my.MyQAActivity
import com.talraro.huixue.japan.ui.qa.question.detail.QuestionDetailActivity
import com.talraro.huixue.japan.ui.qa.question.send.SendQuestionActivity
import com.talraro.huixue.japan.ui.qa.question.send.SendQuestionSuccessActivity
import com.talraro.huixue.japan.ui.qa.search.SearchListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.Store
import testsupport.Backend

/** The Q&A screens from their own starts against the stand-in (Q&A ring 100; user 1 student, 2 teacher). */
@RunWith(RobolectricTestRunner::class)
class QaTest {
    private val server = Backend.start()
    /**
     * Read through a getter, so every access calls server.store() again instead of keeping one
     * reference.
     */
    private val store get() = server.store()
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * ShadowToast keeps its record across tests. Clearing it here stops toast() and
     * getTextOfLatestToast from matching a toast raised by an earlier test.
     */
    @Before
    fun reset() = ShadowToast.reset()

    /**
     * Saves a user with only an id and the nickname "user<id>", and id defaults to 1. Tests that
     * need a login redirect call UserManager.logout() instead.
     */
    private fun login(id: Int = 1) = UserManager.saveUserInfo(UserInfo().apply { this.id = id; nickname = "user$id" })

    /**
     * Builds one JsonObject from the pairs, inserts it while holding the store's lock, and returns
     * the id Store.id reads from the inserted row. Int values stay numeric and every other value
     * is stored as toString(). For example, row("likes", "userId" to 2, "dongtaiId" to 7) stores
     * {"userId":2,"dongtaiId":7}.
     */
    private fun row(table: String, vararg kv: Pair<String, Any>): Int = synchronized(store) {
        Store.id(store.insert(table, JsonObject().apply { kv.forEach { (k, v) -> if (v is Int) addProperty(k, v) else addProperty(k, v.toString()) } }))
    }

    /**
     * Makes a top-level question in ring 100, by user 2 unless told otherwise. Its content is "关于"
     * followed by the title, so content and title differ.
     */
    private fun question(title: String, by: Int = 2) = row("dongtai", "ringId" to 100, "stuId" to by, "parentId" to 0, "title" to title, "content" to "关于$title")
    /**
     * An answer has no title. Its parentId links it to the question, which is how the hot list's
     * "N个回答" count is built up by these tests.
     */
    private fun answer(questionId: Int, text: String, by: Int = 2) = row("dongtai", "ringId" to 100, "stuId" to by, "parentId" to questionId, "content" to text)
    /**
     * Filters under the same lock as the writers. Callers use single() or size, so a missing or
     * duplicated row fails the assertion.
     */
    private fun rows(table: String, test: (JsonObject) -> Boolean) = synchronized(store) { store.where(table) { test(it) } }
    /**
     * JsonObject.get gives null for an absent key, so asInt throws instead of the predicate
     * quietly returning false.
     */
    private fun num(o: JsonObject, key: String) = o.get(key).asInt

    /** The intent a start helper gives, called from a plain activity. */
    private fun startOf(start: (Activity) -> Unit): Intent {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        start(host)
        Backend.waitFor { shadowOf(host).peekNextStartedActivity() != null }
        return shadowOf(host).nextStartedActivity
    }
    /**
     * With no intent given, the activity starts with no extras. Backend.up receives the unstarted
     * controller and returns the activity.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T = Backend.up(Robolectric.buildActivity(cls, intent))
    /**
     * Waits for the next started activity, removes it from the queue so a later call sees the one
     * after, and fails if its component is not cls.
     */
    private fun started(from: Activity, cls: Class<*>): Intent {
        Backend.waitFor { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity.also { assertEquals(cls.name, it.component?.className) }
    }
    /**
     * Compares only the newest toast. A wanted text that has already been replaced by another
     * toast never matches.
     */
    private fun toast(text: String) = Backend.waitFor { ShadowToast.getTextOfLatestToast() == text }
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Lays a list out and gives each row's texts joined by "|". */
    private fun RecyclerView.rows(): List<String> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
        return (0 until childCount).map { getChildAt(it).texts() }
    }
    /**
     * A hidden view contributes "" along with all its children, and empty pieces are dropped
     * before joining. A row with a hidden medal, the title "A" and "5个回答" therefore reads
     * "A|5个回答".
     */
    private fun View.texts(): String = when {
        visibility != View.VISIBLE -> ""
        this is TextView -> text.toString()
        this is ViewGroup -> (0 until childCount).map { getChildAt(it).texts() }.filter { it.isNotEmpty() }.joinToString("|")
        else -> ""
    }
    private fun RecyclerView.row(containing: String): View {
        // The index comes from one layout pass and the same child is returned. The failure message
        // lays the list out again only to show every row.
        val i = rows().indexOfFirst { it.contains(containing) }
        assertTrue("no row with $containing in ${rows()}", i >= 0)
        return getChildAt(i)
    }
    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)

    @Test
    fun qaHomeOpensAfterTheRingIsKnownAndRanksHotQuestions() {
        // Tapping the home tab's entry must resolve the Q&A ring before QAMainActivity starts, so
        // RingManager.ringId is checked right after that start. The data is seeded after this
        // step, so the home page's first load sees it.
        val main = open(MainActivity::class.java)
        main.click(R.id.btn_qa) // the home tab's entry
        val intent = started(main, QAMainActivity::class.java)
        assertEquals(100, RingManager.ringId)
        // The first question gets five answers, then four unanswered questions are added, then the
        // newest question. The newest therefore leads the new list, and the answered one leads the
        // hot list.
        val hot = question("热门问题")
        repeat(5) { answer(hot, "回答$it") }
        repeat(4) { question("普通问题$it") }
        val newest = question("最新的问题")
        val home = open(QAMainActivity::class.java, intent)
        // Pages are found by fragment type, not by their position in the fragment manager.
        val pages = home.supportFragmentManager.fragments
        val newList = pages.first { it is NewQuestionFragment }.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val hotList = pages.first { it is HotQuestionFragment }.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for more than four hot rows, so that positions 3 and 4 exist for the rank checks
        // below.
        Backend.waitFor { newList.rows().isNotEmpty() && hotList.rows().size > 4 }
        assertTrue(newList.rows()[0].startsWith("最新的问题"))
        assertTrue(hotList.rows()[0].startsWith("热门问题|5个回答"))
        // medals for the first three, then "04", "05"…
        for (i in 0..2) assertEquals(View.VISIBLE, hotList.getChildAt(i).findViewById<View>(R.id.iv_num).visibility)
        // Rows past the medals show a zero-padded rank, with "04" on the fourth row.
        assertTrue(hotList.rows()[3].startsWith("04|"))
        assertTrue(hotList.rows()[4].startsWith("05|"))

        newList.row("最新的问题").performClick()
        assertEquals(newest, started(home, QuestionDetailActivity::class.java).getIntExtra("intent_questionId", 0))
        home.click(R.id.btn_search)
        started(home, SearchListActivity::class.java)
        // Logged out, the ask button leads to login. After login() the same tap on the same page
        // opens the composer.
        home.click(R.id.btn_sendQuestion)
        started(home, LoginActivity::class.java)
        login()
        home.click(R.id.btn_sendQuestion)
        started(home, SendQuestionActivity::class.java)
    }

    @Test
    fun askAQuestionThenInviteATeacherFromItsSuccessPage() {
        login()
        val ask = open(SendQuestionActivity::class.java)
        // An empty question is rejected with a toast straight away, so no wait is needed.
        ask.click(R.id.btn_send)
        assertEquals("请输入问题", ShadowToast.getTextOfLatestToast())
        ask.type(R.id.et_title, "敬语怎么用？")
        ask.type(R.id.et_content, "尊敬语和谦让语总是搞混")
        ask.click(R.id.btn_send)
        // The composer finishes itself after a successful send. Waiting for that guarantees the
        // success page has been started.
        Backend.waitFor { ask.isFinishing }
        val success = started(ask, SendQuestionSuccessActivity::class.java)
        val id = success.getIntExtra("intent_questionId", 0)
        // The new question's id is known only from the success intent. single() fails if no stored
        // row, or more than one, has that id.
        val stored = rows("dongtai") { Store.id(it) == id }.single()
        assertEquals("敬语怎么用？", stored.get("title").asString)
        assertEquals(1, num(stored, "stuId"))

        val page = open(SendQuestionSuccessActivity::class.java, success)
        Backend.waitFor { page.text(R.id.tv_title) == "敬语怎么用？" }
        // maxLines of Int.MAX_VALUE means the success page shows the question without a line
        // limit.
        assertEquals(Int.MAX_VALUE, page.findViewById<TextView>(R.id.tv_content).maxLines)
        val invitees = page.list(R.id.recommendInviteView)
        Backend.waitFor { invitees.rows().isNotEmpty() }
        // User 2 is the only recommendation. The row shows that teacher's name and an invite
        // label.
        assertEquals(listOf("山田老师|邀请"), invitees.rows())
        invitees.getChildAt(0).findViewById<View>(R.id.btn_invite).performClick()
        toast("邀请成功")
        // The invite is stored with the question, invitee 2 and inviter 1. Expecting exactly one
        // row catches a double post.
        assertEquals(1, rows("invites") { num(it, "dongtaiId") == id && num(it, "toUserId") == 2 && num(it, "userId") == 1 }.size)
        // After success the row's label changes and its button is disabled, so the same teacher
        // cannot be invited twice from here.
        assertEquals("山田老师|已邀请", invitees.rows()[0])
        assertFalse(invitees.getChildAt(0).findViewById<View>(R.id.btn_invite).isEnabled)
        // This page-level btn_invite differs from the row button: it opens the full invite screen
        // with the question id.
        page.click(R.id.btn_invite)
        assertEquals(id, started(page, InviteActivity::class.java).getIntExtra("intent_questionId", 0))
    }

    @Test
    fun questionPageFollowsSortsAnswersReportsAndLeadsToAnswering() {
        // The older answer gets one like and the newer none. Newest-first order shows the newer
        // answer first, and "最热" order puts the liked one first.
        val id = question("助词的用法")
        val older = answer(id, "较早但更受欢迎的回答")
        answer(id, "最新的回答")
        row("likes", "userId" to 2, "dongtaiId" to older)
        login()
        // Opening through QuestionDetailActivity.start checks that the helper puts the id where
        // the page reads it.
        val page = open(QuestionDetailActivity::class.java, startOf { QuestionDetailActivity.start(it, id) })
        Backend.waitFor { page.text(R.id.tv_answerNum) == "2个回答" && page.list(R.id.answerListView).rows().size == 2 }
        assertTrue(page.list(R.id.answerListView).rows()[0].contains("最新的回答"))
        // The filter label changes at once, while the reordered list arrives later, hence the
        // wait.
        page.click(R.id.btn_answerFilter)
        assertEquals("最热", page.text(R.id.tv_answerFilter))
        Backend.waitFor { page.list(R.id.answerListView).rows()[0].contains("较早但更受欢迎的回答") }

        // follow, then unfollow: the label and the stored follow change together
        page.click(R.id.btn_follow)
        Backend.waitFor { page.text(R.id.tv_follow) == "已关注" }
        assertEquals(1, rows("collects") { num(it, "dongtaiId") == id && num(it, "userId") == 1 }.size)
        page.click(R.id.btn_follow)
        Backend.waitFor { page.text(R.id.tv_follow) == "关注" }
        assertTrue(rows("collects") { num(it, "dongtaiId") == id }.isEmpty())

        // the "more" popup follows too, and the page hears it
        page.click(R.id.btn_more)
        // The popup comes from the application shadow's latest popup window. Its btn_follow is a
        // separate view that shares the page button's id, and both labels must follow the same
        // state.
        val popup = shadowOf(app).latestPopupWindow.contentView
        assertEquals("关注", popup.findViewById<TextView>(R.id.btn_follow).text.toString())
        popup.findViewById<View>(R.id.btn_follow).performClick()
        Backend.waitFor { page.text(R.id.tv_follow) == "已关注" }
        assertEquals("已关注", popup.findViewById<TextView>(R.id.btn_follow).text.toString())
        popup.findViewById<View>(R.id.btn_report).performClick()
        val reasons = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.ll_reasons)
        // Reason rows are added asynchronously. The first one must be stored as reportId 1.
        Backend.waitFor { reasons.childCount == 4 }
        reasons.getChildAt(0).performClick()
        toast("举报成功")
        assertEquals(1, rows("reports") { num(it, "dongtaiId") == id && num(it, "reportId") == 1 }.size)

        // Answering passes both the question id and its title to the composer.
        page.click(R.id.btn_sendAnswer)
        val write = started(page, SendAnswerActivity::class.java)
        assertEquals(id, write.getIntExtra("intent_questionId", 0))
        assertEquals("助词的用法", write.getStringExtra("intent_title"))
        page.click(R.id.btn_invite)
        started(page, InviteActivity::class.java)
        // Once logged out, tapping follow leads to login instead of changing the follow.
        UserManager.logout()
        page.click(R.id.btn_follow)
        started(page, LoginActivity::class.java)
    }

    @Test
    fun answerThenLikeCommentReplyAndDeleteOwnComment() {
        val id = question("「て形」怎么变？")
        login()
        // The composer shows the title from its intent, without loading the question.
        val write = open(SendAnswerActivity::class.java, startOf { SendAnswerActivity.start(it, id, "「て形」怎么变？") })
        assertEquals("「て形」怎么变？", write.text(R.id.tv_title))
        write.type(R.id.et_content, "按动词分类记忆")
        write.click(R.id.btn_send)
        Backend.waitFor { write.isFinishing }
        val detail = started(write, AnswerDetailActivity::class.java)
        val answerId = detail.getIntExtra("intent_answerId", 0)
        assertEquals(id, num(rows("dongtai") { Store.id(it) == answerId }.single(), "parentId"))
        // A top-level comment (parentId 0) from user 2 to user 1, inserted before the detail page
        // opens so its first load includes it.
        row("comments", "dongtaiId" to answerId, "stuId" to 2, "toStuId" to 1, "parentId" to 0, "content" to "写得好")

        var page = open(AnswerDetailActivity::class.java, detail)
        Backend.waitFor { page.text(R.id.tv_content) == "按动词分类记忆" && page.text(R.id.tv_questionTitle) == "「て形」怎么变？" }
        // The count of 1 comes from that single comment.
        assertEquals("1", page.text(R.id.tv_commentCount))
        page.click(R.id.btn_like)
        Backend.waitFor { page.text(R.id.tv_likeCount) == "1" }
        assertEquals(1, rows("likes") { num(it, "dongtaiId") == answerId && num(it, "userId") == 1 }.size)
        page.click(R.id.btn_like)
        Backend.waitFor { page.text(R.id.tv_likeCount) == "0" }
        assertTrue(rows("likes") { num(it, "dongtaiId") == answerId }.isEmpty())

        // a tap as the comments are set again, before the next layout, does nothing
        val comment = page.list(R.id.commentListView).row("写得好")
        // notifyDataSetChanged without a layout leaves the captured row stale. Tapping it must not
        // open the reply dialog, which is checked by the latest dialog being the same object as
        // before.
        page.list(R.id.commentListView).adapter!!.notifyDataSetChanged()
        val shown = ShadowDialog.getLatestDialog()
        comment.performClick()
        assertSame(shown, ShadowDialog.getLatestDialog())
        // reply to the teacher's comment: it joins that comment's thread
        page.list(R.id.commentListView).row("写得好").performClick()
        var input = ShadowDialog.getLatestDialog()
        Backend.settle(100)
        assertEquals("回复 山田老师：", input.findViewById<EditText>(R.id.et_comment).hint.toString())
        input.findViewById<EditText>(R.id.et_comment).setText("谢谢")
        input.findViewById<View>(R.id.btn_send).performClick()
        // After a send, the page starts a fresh AnswerDetailActivity, and the test continues on
        // that new instance.
        Backend.waitFor { rows("comments") { num(it, "dongtaiId") == answerId }.size == 2 }
        page = open(AnswerDetailActivity::class.java, started(page, AnswerDetailActivity::class.java))
        Backend.waitFor { page.list(R.id.commentListView).rows().size == 4 }
        assertTrue(page.list(R.id.commentListView).rows()[2].endsWith(" 回复 山田老师：谢谢"))

        // a plain comment, then delete it after the confirm
        page.click(R.id.btn_comment)
        input = ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.et_comment).setText("补充一下")
        input.findViewById<View>(R.id.btn_send).performClick()
        Backend.waitFor { rows("comments") { it.get("content").asString == "补充一下" }.size == 1 }
        page = open(AnswerDetailActivity::class.java, started(page, AnswerDetailActivity::class.java))
        Backend.waitFor { page.text(R.id.tv_commentCount) == "3" }
        // Tapping one's own comment asks for confirmation to delete it instead of opening a reply.
        page.list(R.id.commentListView).row("补充一下").performClick()
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("是否删除评论？", shadowOf(confirm).message.toString())
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Deletion must show in the count, the store and the list.
        Backend.waitFor { page.text(R.id.tv_commentCount) == "2" }
        assertTrue(rows("comments") { it.get("content").asString == "补充一下" }.isEmpty())
        assertFalse(page.list(R.id.commentListView).rows().any { it.contains("补充一下") })

        UserManager.logout()
        page.click(R.id.btn_like)
        started(page, LoginActivity::class.java)
    }

    @Test
    fun inviteByNameOrFromTheRecommendations() {
        // The question belongs to user 1, the user who logs in next.
        val id = question("发音问题", by = 1)
        login()
        val page = open(InviteActivity::class.java, startOf { InviteActivity.start(it, id) })
        Backend.waitFor { page.list(R.id.recommendInviteView).rows() == listOf("山田老师|邀请") }
        // Any search text hides the recommendations at once. Clearing the field shows them again
        // below.
        page.type(R.id.et_search, "山田老")
        assertEquals(View.GONE, page.findViewById<View>(R.id.ll_recommendInviteView).visibility)
        val found = page.list(R.id.searchInviteView)
        // A partial name is enough to find the teacher.
        Backend.waitFor { found.rows() == listOf("山田老师|邀请") }
        found.getChildAt(0).findViewById<View>(R.id.btn_invite).performClick()
        toast("邀请成功")
        assertEquals(1, rows("invites") { num(it, "dongtaiId") == id }.size)
        page.type(R.id.et_search, "")
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ll_recommendInviteView).visibility)
    }

    @Test
    fun myQaListsMyQuestionsMyAnswersAndFollowedQuestions() {
        // One question by user 1, one by user 2 that user 1 answers, and a third question that
        // user 1 follows through a "collects" row.
        val mine = question("我自己的问题", by = 1)
        val other = question("别人的问题")
        answer(other, "我的一个回答", by = 1)
        row("collects", "userId" to 1, "dongtaiId" to question("我关注的问题"))
        login()
        val page = open(MyQAActivity::class.java)
        // Each fragment's root view is its RecyclerView. The assertions expect the order: my
        // questions, my answers, followed questions.
        val lists = page.supportFragmentManager.fragments.map { it.requireView() as RecyclerView }
        Backend.waitFor { lists.all { it.rows().isNotEmpty() } }
        assertTrue(lists[0].rows()[0].startsWith("我自己的问题"))
        // An answer row shows the question's title before the answer text.
        assertTrue(lists[1].rows().any { it.startsWith("别人的问题|") && it.contains("|我的一个回答|") })
        assertTrue(lists[2].rows()[0].startsWith("我关注的问题"))
        assertFalse(lists[0].rows().any { it.startsWith("别人的问题") })
        lists[0].row("我自己的问题").performClick()
        assertEquals(mine, started(page, QuestionDetailActivity::class.java).getIntExtra("intent_questionId", 0))
        // Tapping the answers tab button marks it selected.
        page.click(R.id.btn_answer)
        assertTrue(page.findViewById<View>(R.id.btn_answer).isSelected)
    }

    @Test
    fun qaSearchFindsQuestionsAndOpensThem() {
        val id = question("片假名长音")
        val page = open(SearchListActivity::class.java)
        // Part of a title is enough to find the question.
        page.type(R.id.et_search, "长音")
        page.click(R.id.btn_search)
        Backend.waitFor { page.list(R.id.recyclerView).rows().isNotEmpty() }
        page.list(R.id.recyclerView).row("片假名长音").performClick()
        assertEquals(id, started(page, QuestionDetailActivity::class.java).getIntExtra("intent_questionId", 0))
        // A search with no match shows a toast.
        page.type(R.id.et_search, "没有这样的问题")
        page.click(R.id.btn_search)
        toast("没有找到相关问题")
    }
}
