/*
 * Tests search under Robolectric: the history screen, the result page, and the way back from
 * results. History rows are written straight into the store's "searchHistory" table for a given
 * user, and lists are read after forcing a layout. The first test types a padded keyword and
 * checks that it arrives trimmed. The results it expects hold a circle row, posts loaded in two
 * pages and an end marker. Opening a post returns RESULT_OK with the keyword, and delivering that
 * result refills the search box and refreshes history. The second test deletes one keyword, then
 * clears the rest after a confirm dialog.
 */
package com.talraro.huixue.japan.ui.search

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.user.UserInfo
import app.user.UserManager
import com.google.gson.JsonObject
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.circle.posts.details.PostsDetailsActivity
import com.talraro.huixue.japan.ui.main.MainActivity
import com.talraro.huixue.japan.ui.search.result.SearchResultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.Store
import testsupport.Backend

/** Search from the home tab: history (cached, then fetched), results page by page and open, delete one, clear all. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private val store = Backend.start().store()

    /**
     * Returns the keywords stored for one user, in store order.
     */
    private fun history(userId: Int) = synchronized(store) { store.where("searchHistory") { it.get("userId").asInt == userId } }.map { it.get("keyword").asString }

    private fun keyword(userId: Int, keyword: String) = synchronized(store) {
        store.insert("searchHistory", JsonObject().apply { addProperty("userId", userId); addProperty("keyword", keyword) })
    }

    /**
     * Each row is read from its tv_keyword child. A row without one, such as the clear-all footer,
     * must itself be a TextView, or the cast throws.
     */
    private fun RecyclerView.rows(): List<String> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
        return (0 until childCount).map { (getChildAt(it).findViewById<TextView>(R.id.tv_keyword) ?: getChildAt(it) as TextView).text.toString() }
    }

    /**
     * Returns the controller after setup, so a caller can still pause and resume the screen.
     */
    private fun open() = Robolectric.buildActivity(SearchInputActivity::class.java).setup()

    private fun row(table: String, vararg kv: Pair<String, Any>) = synchronized(store) {
        Store.id(store.insert(table, JsonObject().apply { kv.forEach { (k, v) -> if (v is Int) addProperty(k, v) else addProperty(k, v.toString()) } }))
    }

    @Test
    fun searchFromTheHomeTabPagesOpensACircleAndAPostAndComesBackWithTheKeywordAsTyped() {
        UserManager.saveUserInfo(UserInfo().apply { id = 1 })
        keyword(1, "五十音图")
        val ring = row("rings", "name" to "N2听力角", "type" to 2, "typeId" to 1, "ownerId" to 903)
        // Twenty-five posts in ring 1. Their lower-case "n2" must still match the upper-case
        // keyword.
        val posts = (1..25).map { row("dongtai", "ringId" to 1, "stuId" to 2, "parentId" to 0, "content" to "n2听力第${it}题") }
        val main = Backend.up(Robolectric.buildActivity(MainActivity::class.java))
        main.findViewById<View>(R.id.btn_search).performClick()
        val screen = Robolectric.buildActivity(SearchInputActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val input = screen.get()
        val list = input.findViewById<RecyclerView>(R.id.recyclerView)
        Backend.waitFor { list.rows().isNotEmpty() }
        // The spaces around the keyword are trimmed before it is put into the result intent.
        input.findViewById<EditText>(R.id.et_search).setText(" N2听力 ")
        input.findViewById<View>(R.id.btn_search).performClick()
        val intent = shadowOf(input).nextStartedActivity
        assertEquals("N2听力", intent.getStringExtra(SearchResultActivity.keywordExtra))

        val result = Backend.up(Robolectric.buildActivity(SearchResultActivity::class.java, intent))
        val found = result.findViewById<RecyclerView>(R.id.recyclerView)
        Backend.waitFor { found.rows().size == 27 && found.rows().last() == "没有更多了" } // the circle, 20 posts, 5 more, the end
        // The circle row comes first, then posts with the newest first.
        assertEquals(listOf("圈子：N2听力角", "n2听力第25题 - 山田老师"), found.rows().take(2))
        found.getChildAt(0).performClick()
        val circle = shadowOf(result).nextStartedActivity
        assertEquals(listOf(ring, 2), listOf(circle.getIntExtra("intent_circleId", 0), circle.getIntExtra("intent_type", 0)))
        // Row 0 is the circle and rows 1 to 25 run from newest to oldest, so row 25 is posts[0].
        found.getChildAt(25).performClick() // the oldest post, from the second page
        val post = shadowOf(result).nextStartedActivity
        assertEquals(PostsDetailsActivity::class.java.name, post.component?.className)
        assertEquals(posts[0], post.getIntExtra("intent_postsId", 0))
        // Opening a post also sets RESULT_OK with the keyword, for the search screen to receive.
        assertEquals("N2听力", shadowOf(result).resultIntent.getStringExtra(SearchResultActivity.keywordExtra))
        assertEquals(Activity.RESULT_OK, shadowOf(result).resultCode)

        // The field is emptied first, so the keyword seen afterwards can only have come from the
        // delivered result.
        input.findViewById<EditText>(R.id.et_search).setText("")
        shadowOf(input).receiveResult(intent, Activity.RESULT_OK, shadowOf(result).resultIntent)
        assertEquals("N2听力", input.findViewById<EditText>(R.id.et_search).text.toString())
        // Pausing and resuming reloads history, and the keyword just searched is expected first.
        screen.pause().resume()
        Backend.waitFor { list.rows().firstOrNull() == "N2听力" }

        // the list is cached: a new screen shows it before the server answers
        val again = open().get()
        assertEquals("N2听力", again.findViewById<RecyclerView>(R.id.recyclerView).rows().first())
        // Tapping a history row searches again with that keyword.
        list.getChildAt(0).performClick()
        assertEquals("N2听力", shadowOf(input).nextStartedActivity.getStringExtra(SearchResultActivity.keywordExtra))
    }

    @Test
    fun deleteOneKeywordThenClearAllAfterTheConfirm() {
        UserManager.saveUserInfo(UserInfo().apply { id = 2 })
        keyword(2, "助词")
        keyword(2, "敬语")
        val input = open().get()
        val list = input.findViewById<RecyclerView>(R.id.recyclerView)
        // The keyword inserted later is shown first, and the clear-all footer is always the last
        // row.
        Backend.waitFor { list.rows() == listOf("敬语", "助词", "清空搜索记录") }
        list.getChildAt(0).findViewById<View>(R.id.btn_delete).performClick()
        Backend.waitFor { list.rows() == listOf("助词", "清空搜索记录") }
        assertEquals(listOf("助词"), history(2))

        // After the delete, index 1 is the footer, and tapping it asks for confirmation.
        list.getChildAt(1).performClick()
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("是否删除所有历史记录？", shadowOf(confirm).message.toString())
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Clearing empties the whole list, footer included, and the store.
        Backend.waitFor { list.rows().isEmpty() }
        assertTrue(history(2).isEmpty())
    }
}
