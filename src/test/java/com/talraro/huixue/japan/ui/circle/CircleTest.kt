/*
 * Tests the circle screens against the backend store. It covers the home lists and notices, all
 * circles by type with joining, a circle's posts with join and leave, and a teacher circle's
 * detail and videos. It also covers the paged messages tab, circle creation, the pinyin-indexed
 * list of my circles, and the points ranking. Each test signs in as user 1 or 2 and launches a
 * screen. Data arrives asynchronously, so lists are checked through waitTexts or Backend.waitFor,
 * and changes are confirmed in the store rows through Store.str.
 */
package com.talraro.huixue.japan.ui.circle

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.circle.model.CircleBean
import com.google.gson.JsonParser
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.MyRecyclerView
import com.talraro.huixue.japan.ui.circle.all.CircleAllActivity
import com.talraro.huixue.japan.ui.circle.main.CircleMainActivity
import com.talraro.huixue.japan.ui.circle.manage.create.CreateCircleActivity
import com.talraro.huixue.japan.ui.circle.my.MyCircleActivity
import com.talraro.huixue.japan.ui.circle.type.CircleBaseActivity
import com.talraro.huixue.japan.ui.circle.type.teacher.detail.PublicVideoActivity
import com.talraro.huixue.japan.ui.credit.RankActivity
import com.talraro.huixue.japan.ui.main.home.item.course.CourseActivity
import com.talraro.huixue.japan.ui.video.teacher.detail.TeacherVideoDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.Store
import testsupport.Backend

@RunWith(RobolectricTestRunner::class)
class CircleTest {
    private val server = Backend.start()
    /**
     * A getter, so each use asks the server for its store.
     */
    private val db get() = server.store()

    @Before
    fun reset() = ShadowToast.reset()

    /**
     * True when ringMembers has a row for this circle and user. Both ids are compared through
     * Store.str against their decimal text.
     */
    private fun member(ringId: Int, userId: Int) = db.where("ringMembers") { Store.str(it, "ringId") == "$ringId" && Store.str(it, "userId") == "$userId" }.isNotEmpty()

    @Test
    fun circleHomeListsMyAndFollowedCirclesAndMarksNoticesRead() {
        signIn(2)
        val a = launch(CircleMainActivity::class.java) { CircleMainActivity.start(it) }
        // User 2 has three circles in its own list and one in the followed list.
        a.findViewById<RecyclerView>(R.id.myCircleListView).waitTexts(R.id.tv_name) { it == listOf("日语角", "山田老师的圈子", "N2冲刺班") }
        a.findViewById<RecyclerView>(R.id.followCircleListView).waitTexts(R.id.tv_name) { it == listOf("动漫日语") }
        a.click(R.id.btn_allCircle)
        assertEquals(CircleAllActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)

        a.click(R.id.btn_tabNotice)
        val notices = a.findViewById<MyRecyclerView>(R.id.noticeRecyclerView)
        notices.waitTexts(R.id.tv_content) { it == listOf("你的班级有3位同学提交了打卡") }
        // tv_msg stays gone while the notice is unread. Clicking marks notice 3 read, status 1, in
        // the store, and the row then shows tv_msg.
        assertEquals(View.GONE, notices.rows()[0].findViewById<View>(R.id.tv_msg).visibility) // unread
        notices.rows()[0].performClick()
        Backend.waitFor { Store.str(db.find("notices", 3), "status") == "1" }
        Backend.waitFor { notices.rows()[0].findViewById<View>(R.id.tv_msg).visibility == View.VISIBLE }
    }

    @Test
    fun allCirclesByTypeOpenAndRejoinWithoutLooping() {
        signIn(2)
        val a = launch(CircleAllActivity::class.java) { CircleAllActivity.startWithTabAlternate(it) }
        val circles = a.findViewById<RecyclerView>(R.id.rv_circle)
        circles.waitTexts(R.id.tv_name) { it == listOf("山田老师的圈子") }
        circles.rows()[0].performClick() // joined: its page opens with its kind
        // The joined teacher circle opens as circle 4 with the teacher kind.
        opens(a, 4, CircleBean.kinds.teacher)
        // The first type tab lists circles with join labels. The third one is not joined, and
        // tapping its join opens circle 3's page.
        a.findViewById<RecyclerView>(R.id.rv_type).rows()[0].performClick()
        circles.waitTexts(R.id.tv_name) { it.take(4) == listOf("日语角", "动漫日语", "Anime歌词", "北海道旅行") }
        assertEquals(listOf("已加入", "已加入", "加入", "加入"), circles.texts(R.id.btn_join).take(4))
        circles.rows()[2].findViewById<View>(R.id.btn_join).performClick()
        val opened = shadowOf(a).nextStartedActivity
        assertEquals(CircleBaseActivity::class.java.name, opened.component?.className)
        assertEquals(3, opened.getIntExtra("intent_circleId", 0))

        // a joined course circle goes through the join dialog once, then opens
        a.findViewById<RecyclerView>(R.id.rv_type).rows()[2].performClick()
        circles.waitTexts(R.id.tv_name) { it == listOf("N2冲刺班") }
        // The joined course circle must send exactly one careRing request before its page opens
        // with the owned kind, so the hit count rises by 1.
        val before = server.hits("/ring/careRing")
        circles.rows()[0].performClick()
        opens(a, 5, CircleBean.kinds.owned)
        assertEquals(before + 1, server.hits("/ring/careRing"))
    }

    /**
     * Waits until from has started an activity, then checks it is the circle page for circleId
     * with that kind. A missing intent_type reads as -1 and fails the check.
     */
    private fun opens(from: CircleAllActivity, circleId: Int, kind: Int) {
        Backend.waitFor { shadowOf(from).peekNextStartedActivity() != null }
        val page = shadowOf(from).nextStartedActivity
        assertEquals(CircleBaseActivity::class.java.name, page.component?.className)
        assertEquals(listOf(circleId, kind), listOf(page.getIntExtra("intent_circleId", 0), page.getIntExtra("intent_type", -1)))
    }

    @Test
    fun circlePageShowsPostsJoinsLeavesAndRefusesACourseCircle() {
        signIn(1)
        // Circle 2 opened with type 0 is not a teacher circle, so the teacher-detail button stays
        // gone.
        val a = launch(CircleBaseActivity::class.java) { CircleBaseActivity.start(it, 2, "动漫日语", 0) }
        a.findViewById<RecyclerView>(R.id.postsListView).waitTexts(R.id.tv_content) { it == listOf("今天学会了「よろしくお願いします」的各种用法。") }
        assertEquals(View.GONE, a.findViewById<View>(R.id.btn_teacherDetail).visibility)
        Backend.waitFor { a.findViewById<TextView>(R.id.btn_join).text == "加入" }
        // Join and leave toggle the same button. Each change is checked both on its label and in
        // ringMembers.
        a.click(R.id.btn_join)
        Backend.waitFor { a.findViewById<TextView>(R.id.btn_join).text == "退出圈子" }
        assertTrue(member(2, 1))
        a.click(R.id.btn_join)
        Backend.waitFor { a.findViewById<TextView>(R.id.btn_join).text == "加入" }
        assertTrue(!member(2, 1))

        // Circle 5 opened with type 1 is a course circle. Join shows a dialog instead of joining,
        // its ok button opens the course page, and user 1 never becomes a member.
        val course = launch(CircleBaseActivity::class.java) { CircleBaseActivity.start(it, 5, "N2冲刺班", 1) }
        Backend.waitFor { course.findViewById<TextView>(R.id.btn_join).text == "加入" }
        course.click(R.id.btn_join)
        Backend.waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.text)?.text == "该圈子为课程圈子，购买课程后才能加入" }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        assertEquals(CourseActivity::class.java.name, shadowOf(course).nextStartedActivity.component?.className)
        assertTrue(!member(5, 1))
    }

    @Test
    fun teacherCirclePageShowsTeacherDetailAndItsVideos() {
        signIn(1)
        // The teacher kind shows the teacher-detail button. Opening it hides the posts'
        // swipeRefreshLayout and loads the description, the videos and both circle lists.
        val a = launch(CircleBaseActivity::class.java) { CircleBaseActivity.start(it, 4, "山田老师的圈子", CircleBean.kinds.teacher) }
        a.click(R.id.btn_teacherDetail)
        assertEquals(View.GONE, a.findViewById<View>(R.id.swipeRefreshLayout).visibility)
        Backend.waitFor { a.findViewById<TextView>(R.id.tv_desc).text == "山田老师的公开课和答疑" }
        a.findViewById<RecyclerView>(R.id.videoListView).waitTexts(R.id.tv_title) { it == listOf("敬语入门（一）", "敬语入门（二）") }
        a.findViewById<RecyclerView>(R.id.myCircleListView).waitTexts(R.id.tv_name) { it == listOf("日语角", "山田老师的圈子", "N2冲刺班") }
        a.findViewById<RecyclerView>(R.id.followCircleListView).waitTexts(R.id.tv_name) { it == listOf("动漫日语") }
        a.click(R.id.btn_publicVideo)
        // The public video page lists three videos, and its first row opens the video detail.
        val videos = open(PublicVideoActivity::class.java, shadowOf(a).nextStartedActivity)
        videos.findViewById<RecyclerView>(R.id.videoListView).waitTexts(R.id.tv_title) { it.size == 3 }
        videos.findViewById<RecyclerView>(R.id.videoListView).rows()[0].performClick()
        val video = open(TeacherVideoDetailActivity::class.java, shadowOf(videos).nextStartedActivity)
        video.click(R.id.btn_circle) // back to this circle, with its teacher tab
        assertEquals(CircleBean.kinds.teacher, shadowOf(video).nextStartedActivity.getIntExtra("intent_type", 0))
    }

    @Test
    fun messagesTabListsMyCircleMessagesByCategoryPagesAndMarksOneRead() {
        signIn(1)
        // Edits the store under its monitor. It keeps the seeded messages up to id 1007 and adds
        // 20 category-4 messages for user 1, for 25 in all, which pages of 20 show as 20 and then
        // 5.
        synchronized(db) {
            db.table("circleMessages").removeIf { Store.id(it) > 1007 } // the seeded ones only (comments and likes elsewhere make more)
            repeat(20) { db.insert("circleMessages", JsonParser.parseString("""{"userId":1,"fromId":902,"dongtaiId":2005,"ringType":1,"category":4,"time":"2024-01-01"}""").asJsonObject) }
        }
        val before = server.hits("/wechatFabulous/queryStudentMessage")
        val a = launch(CircleMainActivity::class.java) { CircleMainActivity.start(it) }
        a.click(R.id.btn_tabMessage)
        val list = a.findViewById<MyRecyclerView>(R.id.messageRecyclerView)
        list.waitTexts(R.id.tv_name) { it.size == 25 } // page 1 of 20, then the 5 left
        Backend.settle(300)
        // Two pages with rows and a third empty one make 3 requests; the empty page stops further
        // loading.
        assertEquals(3, server.hits("/wechatFabulous/queryStudentMessage") - before) // the 3rd page is empty: no more
        val rows = list.rows()
        fun shown(row: Int, id: Int) = rows[row].findViewById<View>(id).visibility == View.VISIBLE
        assertEquals(listOf("发音很标准，继续保持！", "加油！", "いいですね！"), list.texts(R.id.tv_content))
        // Row 0 carries a teacher comment, rows 1 and 3 show a like icon, and row 2 refers to a
        // post that has a picture but no text.
        assertEquals(listOf(true, false, false), (0..2).map { shown(it, R.id.tv_teacher_comment) })
        assertEquals(listOf(false, true, false, true), (0..3).map { shown(it, R.id.iv_like) })
        assertEquals("打卡第12天，五十音终于背完了。", rows[0].text(R.id.tv_posts_content))
        assertTrue(shown(2, R.id.iv_posts_picture) && !shown(2, R.id.tv_posts_content))
        // Clicking row 0 marks message 1001 read, status 1, in the store.
        rows[0].performClick()
        Backend.waitFor { Store.str(db.find("circleMessages", 1001), "status") == "1" }
    }

    @Test
    fun createdCircleAppearsInAllCircles() {
        signIn(1)
        val all = launch(CircleAllActivity::class.java) { CircleAllActivity.startWithTabDefault(it) }
        all.findViewById<RecyclerView>(R.id.rv_circle).waitTexts(R.id.tv_name) { "日语角" in it }
        all.click(R.id.btn_createCircle)
        val create = open(CreateCircleActivity::class.java, shadowOf(all).nextStartedActivity)
        create.click(R.id.btn_create)
        // An empty name is refused on the device. A name already taken is refused by the backend,
        // so that toast is awaited.
        assertEquals("请输入圈子名称", ShadowToast.getTextOfLatestToast())
        create.findViewById<EditText>(R.id.et_name).setText("日语角")
        create.click(R.id.btn_create)
        Backend.waitFor { ShadowToast.getTextOfLatestToast() == "圈子名称已存在" }
        create.findViewById<EditText>(R.id.et_name).setText("樱花读书会")
        create.findViewById<EditText>(R.id.et_desc).setText("一起读日文原著")
        create.click(R.id.btn_create)
        Backend.waitFor { create.isFinishing }
        // After creation the new circle shows in all circles, already joined by the user who made
        // it.
        all.findViewById<RecyclerView>(R.id.rv_circle).waitTexts(R.id.tv_name) { "樱花读书会" in it }
        assertEquals("已加入", all.findViewById<RecyclerView>(R.id.rv_circle).rows().first { it.text(R.id.tv_name) == "樱花读书会" }.text(R.id.btn_join))
    }

    @Test
    fun myCirclesAreIndexedByPinyinLetterAndFiltered() {
        signIn(2)
        val a = open(MyCircleActivity::class.java)
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        // The rows are sorted by the letter in tv_letter, D, N, R and S, and the letter bar is
        // shown.
        list.waitTexts(R.id.tv_name) { it == listOf("动漫日语", "N2冲刺班", "日语角", "山田老师的圈子") }
        assertEquals(listOf("D", "N", "R", "S"), list.texts(R.id.tv_letter))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.letterSideBar).visibility)
        // The search text is trimmed before filtering, so " 日语 " keeps the two names that contain
        // 日语.
        a.findViewById<EditText>(R.id.et_search).setText(" 日语 ")
        list.waitTexts(R.id.tv_name) { it == listOf("动漫日语", "日语角") }
    }

    @Test
    fun ranksPageWithMedalsMyRankAndCircleRanking() {
        signIn(1)
        val a = launch(RankActivity::class.java) { RankActivity.launch(it) }
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        // 25 ranked users arrive in pages of 20. The top row shows a medal image instead of a
        // number, and row 3 shows rank 4.
        list.waitTexts(R.id.tv_name) { it.size == 25 }  // page 1 of 20, then the 5 left
        val first = list.rows()[0]
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.iv_rank).visibility)
        assertEquals(View.GONE, first.findViewById<View>(R.id.tv_rank).visibility)
        assertEquals("山田老师", first.text(R.id.tv_name))
        assertEquals("4", list.rows()[3].text(R.id.tv_rank))
        // The my-rank card loads separately from the list, so it is awaited.
        Backend.waitFor { a.findViewById<View>(R.id.myRankView).text(R.id.tv_rank) == "第18名" }
        assertEquals("320积分", a.findViewById<View>(R.id.myRankView).text(R.id.tv_gold))
        Backend.settle(300)
        // 26 is the 25 users plus one footer row saying there is no more.
        assertEquals(26, list.adapter!!.itemCount) // the footer says there is no more

        a.click(R.id.btn_rule)
        Backend.waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_rule)?.text?.contains("打卡") == true }

        // The second launch, passed 1, lists two entries and puts user 1 second.
        val ring = launch(RankActivity::class.java) { RankActivity.launch(it, 1) }
        ring.findViewById<RecyclerView>(R.id.recyclerView).waitTexts(R.id.tv_gold) { it == listOf("120积分", "80积分") }
        Backend.waitFor { ring.findViewById<View>(R.id.myRankView).text(R.id.tv_rank) == "第2名" }
    }
}
