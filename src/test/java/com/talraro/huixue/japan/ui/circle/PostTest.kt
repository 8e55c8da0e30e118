/*
 * Robolectric tests for the circle screens: posting, the home page, post details with comments and
 * replies, likes and collects, paged lists, and the image browser. Each test signs a seeded user
 * in with signIn. It then starts a screen either through the screen's own start helper via launch,
 * or from a captured intent via open. Because replies from the backend arrive asynchronously, it
 * polls with Backend.waitFor or waitTexts until they reach the views. Assertions read both the
 * rendered rows and the records behind them through db, so each flow is checked on screen and in
 * storage.
 */
package com.talraro.huixue.japan.ui.circle

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.RectF
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.carousel.ZoomImageView
import app.circle.ui.CircleSendFinishDialog
import app.urls.AppUrls
import com.google.gson.JsonObject
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.TitleBarView
import com.talraro.huixue.japan.ui.CropImageActivity
import com.talraro.huixue.japan.ui.account.login.LoginActivity
import com.talraro.huixue.japan.ui.circle.image.browse.ImageBrowseActivity
import com.talraro.huixue.japan.ui.circle.personal.PersonalActivity
import com.talraro.huixue.japan.ui.circle.personal.post.collect.PostCollectActivity
import com.talraro.huixue.japan.ui.circle.personal.post.comment.PostCommentActivity
import com.talraro.huixue.japan.ui.circle.personal.post.hot.PostHotActivity
import com.talraro.huixue.japan.ui.circle.personal.post.like.PostLikeActivity
import com.talraro.huixue.japan.ui.circle.posts.details.PostsDetailsActivity
import com.talraro.huixue.japan.ui.circle.posts.list.PostsListView
import com.talraro.huixue.japan.ui.circle.posts.send.SendPostActivity
import com.talraro.huixue.japan.common.media.image.select.SelectImageActivity
import com.talraro.huixue.japan.ui.circle.main.CircleMainActivity
import com.talraro.huixue.japan.ui.circle.type.CircleBaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.Store
import testsupport.Backend
import java.io.ByteArrayInputStream
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PostTest {
    /**
     * JUnit makes a new instance for each test method, so Backend.start runs once per test.
     */
    private val server = Backend.start()
    /**
     * A getter rather than a stored value, so each use calls server.store() again instead of
     * keeping one reference.
     */
    private val db get() = server.store()

    /**
     * Clearing toasts before each test means getTextOfLatestToast only reports toasts raised by
     * the current test.
     */
    @Before
    fun reset() = ShadowToast.reset()

    /**
     * Inserts a top-level post (parentId 0) whose author is stored under stuId; callers pass the
     * returned row to Store.id to get the new post's id.
     */
    private fun post(userId: Int, ringId: Int, content: String) = db.insert("dongtai", JsonObject().apply {
        addProperty("ringId", ringId); addProperty("stuId", userId); addProperty("parentId", 0); addProperty("content", content)
    })

    /**
     * Inserts a like, collect or comment row linking a user to a post; key defaults to userId, and
     * the paging test passes stuId for comments.
     */
    private fun pair(table: String, userId: Int, postId: Int, key: String = "userId") = db.insert(table, JsonObject().apply {
        addProperty(key, userId); addProperty("dongtaiId", postId); addProperty("parentId", 0); addProperty("content", "好")
    })

    /**
     * Compares with the decimal strings of both ids, because Store.str yields strings; true when
     * at least one matching row exists.
     */
    private fun has(table: String, userId: Int, postId: Int) =
        db.where(table) { Store.str(it, "userId") == "$userId" && Store.str(it, "dongtaiId") == "$postId" }.isNotEmpty()

    /** The post at the top of the details screen. */
    private fun Activity.header() = (findViewById<RecyclerView>(R.id.recyclerView).rows()[0] as PostsListView).rows()[0]

    /**
     * Home page of user 1: the profile name is awaited first because the header fills in only
     * after the load. Each click is asserted straight away because nextStartedActivity removes the
     * intent it returns.
     */
    @Test
    fun homePageHeaderTabsAndLinks() {
        signIn(1)
        val a = launch(PersonalActivity::class.java) { PersonalActivity.start(it) }
        Backend.waitFor { a.findViewById<TextView>(R.id.tv_name).text == "樱花同学" }
        assertEquals("我的主页", a.findViewById<TitleBarView>(R.id.titleBarView).title)
        assertEquals("12", a.findViewById<View>(R.id.tv_clockNum).rootView.text(R.id.tv_clockNum))
        assertEquals("3", a.findViewById<View>(R.id.tv_hotNum).rootView.text(R.id.tv_hotNum)) // 2 likes + 1 comment
        // Exact list equality fixes both the number of posts and their order.
        a.findViewById<RecyclerView>(R.id.postsListView).waitTexts(R.id.tv_content) { it == listOf("打卡第12天，五十音终于背完了。", "私はラーメンが大好きです！") }
        a.findViewById<RecyclerView>(R.id.followCircleListView).waitTexts(R.id.tv_name) { it == listOf("日语角", "山田老师的圈子") }

        a.click(R.id.btn_hot)
        // The hot-posts screen receives the page owner's id, which here is the signed-in user 1.
        assertEquals(1, shadowOf(a).nextStartedActivity.getIntExtra("intent_userId", 0))
        a.click(R.id.btn_postCollect)
        assertEquals(PostCollectActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        a.click(R.id.btn_clock)
        // Compared by class name as a string, so this test needs no import of that activity.
        assertEquals("com.talraro.huixue.japan.ui.circle.classes.sign.record.SignInRecordActivity", shadowOf(a).nextStartedActivity.component?.className)
        a.click(R.id.iv_head)
        // Tapping the avatar opens the image browser with a one-element list holding the avatar's
        // full URL from AppUrls.toImageUrl.
        assertEquals(arrayListOf(AppUrls.toImageUrl("avatar1.png")), shadowOf(a).nextStartedActivity.getStringArrayListExtra("intent_paths"))
    }

    /**
     * Both the circle and the home page are opened before sending, so the test checks that lists
     * already on screen refresh and put the new post first.
     */
    @Test
    fun aMemberPostsTextAndAPictureAndSeesItFirstInTheCircleAndOnTheHomePage() {
        signIn(2)
        val circle = launch(CircleBaseActivity::class.java) { CircleBaseActivity.start(it, 1, "日语角", 0) }
        val home = launch(PersonalActivity::class.java) { PersonalActivity.start(it) }
        // The send button is awaited instead of clicked at once; the test expects it to become
        // visible only after the circle has loaded.
        Backend.waitFor { circle.findViewById<View>(R.id.btn_send).visibility == View.VISIBLE }
        circle.click(R.id.btn_send)
        val send = open(SendPostActivity::class.java, shadowOf(circle).nextStartedActivity)
        // An empty post must be refused with a toast before anything is sent.
        send.click(R.id.btn_send)
        assertEquals("请输入内容或添加图片", ShadowToast.getTextOfLatestToast())
        send.findViewById<EditText>(R.id.et_content).setText("今天去了浅草寺")
        send.click(R.id.btn_picture)
        // The file holds three arbitrary bytes; only its path reaches the sender, so it need not
        // decode as an image.
        val picture = File.createTempFile("temple", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The picker's result is delivered by hand under SelectImageActivity.result_selectList, so
        // no picker screen is built.
        shadowOf(send).receiveResult(shadowOf(send).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(SelectImageActivity.result_selectList, arrayListOf(picture.path)))
        send.click(R.id.btn_send)
        // The finish dialog appears only once the send has completed, so waiting for it orders the
        // later checks after the save.
        Backend.waitFor { ShadowDialog.getLatestDialog() is CircleSendFinishDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        assertTrue(send.isFinishing)
        // The same check runs on the circle's list and on the home page's list.
        for (list in listOf(circle, home).map { it.findViewById<RecyclerView>(R.id.postsListView) }) {
            list.waitTexts(R.id.tv_content) { it.firstOrNull() == "今天去了浅草寺" }
            // One picture child for the one selected file.
            assertEquals(1, list.rows()[0].findViewById<ViewGroup>(R.id.ll_pictures).childCount)
        }
    }

    /**
     * User 2 comments on post 2002, then user 1 finds the message. Opening it starts the details
     * for 2002, and the stored message's status becomes "1".
     */
    @Test
    fun aCommentMakesAMessageForTheAuthorThatOpensThePost() {
        signIn(2)
        val post = launch(PostsDetailsActivity::class.java) { PostsDetailsActivity.start(it, 2002) }
        // Waits for an existing comment so the list has loaded before the header row is clicked.
        post.findViewById<RecyclerView>(R.id.recyclerView).waitTexts(R.id.tv_content) { "加油！" in it }
        post.header().performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_comment).setText("看起来好好吃")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_send).performClick()
        post.findViewById<RecyclerView>(R.id.recyclerView).waitTexts(R.id.tv_content) { "看起来好好吃" in it }

        // signIn only swaps the saved user, so screens launched after it act as user 1.
        signIn(1)
        val main = launch(CircleMainActivity::class.java) { CircleMainActivity.start(it) }
        main.click(R.id.btn_tabMessage)
        val messages = main.findViewById<RecyclerView>(R.id.messageRecyclerView)
        messages.waitTexts(R.id.tv_content) { it.firstOrNull() == "看起来好好吃" }
        messages.rows()[0].performClick()
        // peekNextStartedActivity does not remove the intent, so the following nextStartedActivity
        // still returns it.
        Backend.waitFor { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(2002, shadowOf(main).nextStartedActivity.getIntExtra("intent_postsId", 0))
        // single() also fails when zero or several messages carry this text.
        assertEquals("1", Store.str(db.where("circleMessages") { Store.str(it, "content") == "看起来好好吃" }.single(), "status"))
    }

    /**
     * Home page background change: the read permission is granted before the tap, and item 0 of
     * the choice dialog starts a picker for result.
     */
    @Test
    fun ownerChangesTheBackgroundThroughPickerAndCrop() {
        signIn(1)
        val a = launch(PersonalActivity::class.java) { PersonalActivity.start(it) }
        Backend.waitFor { a.findViewById<TextView>(R.id.tv_name).text == "樱花同学" }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        a.click(R.id.iv_background_top)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val pick = shadowOf(a).nextStartedActivityForResult
        val picture = Uri.parse("content://media/picture/1")
        // The picked URI is backed by 64 bytes so that reading it through the content resolver
        // succeeds.
        shadowOf(a.contentResolver).registerInputStream(picture, ByteArrayInputStream(ByteArray(64)))
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picture))
        // Returning the pick makes the page start a crop for result; a ratioX of 16 is what the
        // page requests.
        val cropIntent = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(16, cropIntent.getIntExtra("intent_ratioX", 0))
        val crop = open(CropImageActivity::class.java, cropIntent)
        crop.click(R.id.btn_ok)
        assertTrue(crop.isFinishing)
        // The crop's own result intent is handed back to the page, which then saves the
        // background.
        shadowOf(a).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).resultIntent)
        // Once users row 1 has a backgroundUrl, the file is looked up by the URL's last path
        // segment to prove the upload reached the server.
        Backend.waitFor { Store.str(db.find("users", 1), "backgroundUrl") != null }
        val url = Store.str(db.find("users", 1), "backgroundUrl")!!
        assertNotNull(server.upload(url.substringAfterLast('/')))
    }

    @Test
    fun userPostListsAndOwnerDeletesTheirPost() {
        signIn(1)
        // Pairs each list screen's start lambda with its class, so launch can run the helper and
        // then build that activity.
        val lists = listOf<Pair<(android.content.Context) -> Unit, Class<out Activity>>>(
            { c: android.content.Context -> PostLikeActivity.start(c, 1) } to PostLikeActivity::class.java,
            { c: android.content.Context -> PostCollectActivity.start(c, 1) } to PostCollectActivity::class.java,
            { c: android.content.Context -> PostCommentActivity.start(c, 1) } to PostCommentActivity::class.java)
        // Indexed like lists; the liked and collected lists are both expected to show the same
        // post.
        val expected = listOf("本周公开课：敬语入门，欢迎大家来听。", "本周公开课：敬语入门，欢迎大家来听。", "今天的日语角话题：你最喜欢的日本料理是什么？用日语回答哦。")
        lists.forEachIndexed { i, (start, cls) ->
            launch(cls, start).findViewById<RecyclerView>(R.id.postsListView).waitTexts(R.id.tv_content) { it == listOf(expected[i]) }
        }

        // A fresh post by user 1 in circle 1 with one like from user 2, so it joins the hot list
        // ranked below the existing post.
        val mine = post(1, 1, "新发的动态")
        pair("likes", 2, Store.id(mine))
        val hot = launch(PostHotActivity::class.java) { PostHotActivity.start(it, 1) }.findViewById<RecyclerView>(R.id.postsListView)
        hot.waitTexts(R.id.tv_content) { it == listOf("私はラーメンが大好きです！", "新发的动态") } // by likes + comments
        // Deletes the second row, the new post; it must leave both the list and the store.
        hot.rows()[1].findViewById<View>(R.id.btn_delete).performClick()
        hot.waitTexts(R.id.tv_content) { it == listOf("私はラーメンが大好きです！") }
        assertEquals(null, db.find("dongtai", Store.id(mine)))
    }

    /**
     * Post 2001 has one comment and one reply, flattened into separate rows with a header and
     * footer around the replies. The test also checks replying to another's reply and deleting
     * one's own comment.
     */
    @Test
    fun detailsFlattenRepliesAndCommentReplyDeleteOwnOnly() {
        signIn(1)
        val a = launch(PostsDetailsActivity::class.java) { PostsDetailsActivity.start(it, 2001) }
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        list.waitTexts(R.id.tv_text) { it == listOf("山田老师 回复 樱花同学：いいですね！") }
        assertEquals(6, list.adapter!!.itemCount) // post, title, comment, reply top, reply, reply bottom
        val comment = list.rows()[2]
        // After notifyDataSetChanged the old row has no adapter position until the next layout, so
        // clicking it must open nothing; assertSame proves the latest dialog is unchanged.
        list.adapter!!.notifyDataSetChanged() // refreshed: until the next layout a row has no position
        val shown = ShadowDialog.getLatestDialog()
        comment.performClick()
        assertSame(shown, ShadowDialog.getLatestDialog())

        // Clicking the post row itself opens the input for a new top-level comment, not a reply.
        a.header().performClick() // the post itself: a new comment
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_comment).setText("一起加油")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_send).performClick()
        list.waitTexts(R.id.tv_content) { "一起加油" in it }

        // The first row that has tv_text is the existing reply by user 2; its box is addressed to
        // that user in the hint.
        list.rows().first { it.findViewById<TextView?>(R.id.tv_text) != null }.performClick() // another's reply
        val box = ShadowDialog.getLatestDialog()
        assertEquals("回复 山田老师：", box.findViewById<EditText>(R.id.et_comment).hint)
        box.findViewById<EditText>(R.id.et_comment).setText("ありがとう")
        box.findViewById<View>(R.id.btn_send).performClick()
        // A reply is shown as sender, the reply word, the addressee, then the text.
        list.waitTexts(R.id.tv_text) { "樱花同学 回复 山田老师：ありがとう" in it }

        // Clicking one's own comment asks for confirmation instead of opening a reply box.
        list.rows().first { it.findViewById<TextView?>(R.id.tv_content)?.text == "寿司が好きです。" }.performClick() // own
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        list.waitTexts(R.id.tv_content) { "寿司が好きです。" !in it }
        // The deleted comment is expected to be stored under id 2001 in comments.
        assertEquals(null, db.find("comments", 2001))
        assertEquals(listOf<String>(), list.texts(R.id.tv_text)) // its replies went with it
    }

    /**
     * Signed out, a like click only starts the login screen. Signed in as user 2, like and collect
     * each flip on and off, and the label and the store follow every flip.
     */
    @Test
    fun likeAndCollectToggleWithCountsBehindALogin() {
        signIn(0)
        val out = launch(PostsDetailsActivity::class.java) { PostsDetailsActivity.start(it, 2004) }
        // Only the post header has btn_like, so the texts list has exactly one element.
        out.findViewById<RecyclerView>(R.id.recyclerView).waitTexts(R.id.btn_like) { it == listOf("赞 1") }
        out.header().findViewById<View>(R.id.btn_like).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(out).nextStartedActivity.component?.className)

        signIn(2)
        val a = launch(PostsDetailsActivity::class.java) { PostsDetailsActivity.start(it, 2004) }
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        list.waitTexts(R.id.btn_like) { it == listOf("赞 1") }
        a.header().findViewById<View>(R.id.btn_like).performClick()
        list.waitTexts(R.id.btn_like) { it == listOf("赞 2") }
        // The liker list joins names in one line, with the newest liker last.
        assertEquals(listOf("山田老师、樱花同学"), list.texts(R.id.tv_likers)) // the one who just liked first
        assertTrue(has("likes", 2, 2004))
        a.header().findViewById<View>(R.id.btn_like).performClick()
        list.waitTexts(R.id.btn_like) { it == listOf("赞 1") }
        // Unliking deletes the like row rather than marking it.
        assertTrue(!has("likes", 2, 2004))
        a.header().findViewById<View>(R.id.btn_collect).performClick()
        list.waitTexts(R.id.btn_collect) { it == listOf("已收藏") }
        assertTrue(has("collects", 2, 2004))
        a.header().findViewById<View>(R.id.btn_collect).performClick()
        list.waitTexts(R.id.btn_collect) { it == listOf("收藏") }
    }

    /**
     * 25 posts by user 905 in circle 3, each commented on once by user 906. The comment list loads
     * by page and the circle by cursor, and both must end with all 25 rows.
     */
    @Test
    fun listsPageByPageAndByCursor() {
        signIn(1)
        // Posts are numbered 1 to 25 in insertion order, and each comment's author goes under
        // stuId.
        repeat(25) { pair("comments", 906, Store.id(post(905, 3, "第${it + 1}条")), "stuId") }
        val byPage = launch(PostCommentActivity::class.java) { PostCommentActivity.start(it, 906) }.findViewById<RecyclerView>(R.id.postsListView)
        byPage.waitTexts(R.id.tv_content) { it.size == 25 }
        // The newest post, number 25, is expected first.
        assertEquals("第25条", byPage.texts(R.id.tv_content).first())
        val byCursor = launch(CircleBaseActivity::class.java) { CircleBaseActivity.start(it, 3, "Anime歌词", 0) }.findViewById<RecyclerView>(R.id.postsListView)
        byCursor.waitTexts(R.id.tv_content) { it.size == 25 && it.last() == "第1条" }
        // Lets any further load finish so the footer shows its final state.
        Backend.settle(300)
        // 25 post rows plus one footer row.
        assertEquals(26, byCursor.adapter!!.itemCount) // and the footer: no more
    }

    /**
     * An 800 by 200 picture fitted into the view leaves empty bands above and below it. A double
     * tap inside the top band must zoom so the picture spans wider than the view and covers its
     * whole height.
     */
    @Test
    fun doubleTapBesideAWidePictureZoomsInWithNoGapAtAnEdge() {
        val wide = File(RuntimeEnvironment.getApplication().cacheDir, "wide.png")
        ImageIO.write(BufferedImage(800, 200, BufferedImage.TYPE_INT_RGB), "png", wide)
        val a = launch(ImageBrowseActivity::class.java) { ImageBrowseActivity.startWithPaths(it, arrayListOf(wide.path), 0) }
        val image = a.findViewById<ZoomImageView>(R.id.image)
        Backend.waitFor { image.drawable != null }
        repeat(4) { // two taps in the empty band above the picture
            // Four events alternate down and up, all at time zero, giving two taps 2 pixels below
            // the top edge at the horizontal centre.
            val event = MotionEvent.obtain(0, 0, if (it % 2 == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_UP, image.width / 2f, 2f, 0)
            image.dispatchTouchEvent(event)
        }
        // Maps the picture's bounds through the view's image matrix to get where it is drawn on
        // screen.
        val shown = RectF(0f, 0f, 800f, 200f).also { image.imageMatrix.mapRect(it) }
        assertTrue("$shown", shown.width() > image.width && shown.top <= 0 && shown.bottom >= image.height)
    }

    /**
     * Opens the browser at index 1 of two URLs, waits for the pager to reach it, and expects a tap
     * on the pager to finish the activity.
     */
    @Test
    fun imageBrowserPagesAndClosesOnTap() {
        val a = launch(ImageBrowseActivity::class.java) {
            ImageBrowseActivity.startWithPaths(it, arrayListOf(AppUrls.toImageUrl("a.png"), AppUrls.toImageUrl("b.png")), 1)
        }
        val pager = a.findViewById<ViewPager>(R.id.viewPager)
        Backend.waitFor { pager.currentItem == 1 }
        assertEquals(2, pager.adapter!!.count)
        pager.performClick()
        assertTrue(a.isFinishing)
    }
}
