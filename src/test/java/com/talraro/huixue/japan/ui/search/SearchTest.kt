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

/** Search from its input screen: history (cached, then fetched), results, delete one, clear all. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private val store = Backend.start().store()

    private fun history(userId: Int) = synchronized(store) { store.where("searchHistory") { it.get("userId").asInt == userId } }.map { it.get("keyword").asString }

    private fun keyword(userId: Int, keyword: String) = synchronized(store) {
        store.insert("searchHistory", JsonObject().apply { addProperty("userId", userId); addProperty("keyword", keyword) })
    }

    private fun RecyclerView.rows(): List<String> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
        return (0 until childCount).map { (getChildAt(it).findViewById<TextView>(R.id.tv_keyword) ?: getChildAt(it) as TextView).text.toString() }
    }

    private fun open() = Robolectric.buildActivity(SearchInputActivity::class.java).setup()

    @Test
    fun searchShowsResultsAndComesBackWithTheKeywordOnTopOfTheHistory() {
        UserManager.saveUserInfo(UserInfo().apply { id = 1 })
        keyword(1, "五十音图")
        val screen = open()
        val input = screen.get()
        val list = input.findViewById<RecyclerView>(R.id.recyclerView)
        Backend.waitFor { list.rows().isNotEmpty() }
        input.findViewById<EditText>(R.id.et_search).setText(" 区别 ")
        input.findViewById<View>(R.id.btn_search).performClick()
        val intent = shadowOf(input).nextStartedActivity
        assertEquals("区别", intent.getStringExtra(SearchResultActivity.keywordExtra))

        val result = Backend.up(Robolectric.buildActivity(SearchResultActivity::class.java, intent))
        val found = result.findViewById<RecyclerView>(R.id.recyclerView)
        Backend.waitFor { found.rows().isNotEmpty() }
        assertTrue(found.rows().any { it.startsWith("「は」和「が」有什么区别？") })
        assertEquals("区别", shadowOf(result).resultIntent.getStringExtra(SearchResultActivity.keywordExtra))
        assertEquals(Activity.RESULT_OK, shadowOf(result).resultCode)

        input.findViewById<EditText>(R.id.et_search).setText("")
        shadowOf(input).receiveResult(intent, Activity.RESULT_OK, shadowOf(result).resultIntent)
        assertEquals("区别", input.findViewById<EditText>(R.id.et_search).text.toString())
        screen.pause().resume()
        Backend.waitFor { list.rows().firstOrNull() == "区别" }

        // the list is cached: a new screen shows it before the server answers
        val again = open().get()
        assertEquals("区别", again.findViewById<RecyclerView>(R.id.recyclerView).rows().first())
        list.getChildAt(0).performClick()
        assertEquals("区别", shadowOf(input).nextStartedActivity.getStringExtra(SearchResultActivity.keywordExtra))
    }

    @Test
    fun deleteOneKeywordThenClearAllAfterTheConfirm() {
        UserManager.saveUserInfo(UserInfo().apply { id = 2 })
        keyword(2, "助词")
        keyword(2, "敬语")
        val input = open().get()
        val list = input.findViewById<RecyclerView>(R.id.recyclerView)
        Backend.waitFor { list.rows() == listOf("敬语", "助词", "清空搜索记录") }
        list.getChildAt(0).findViewById<View>(R.id.btn_delete).performClick()
        Backend.waitFor { list.rows() == listOf("助词", "清空搜索记录") }
        assertEquals(listOf("助词"), history(2))

        list.getChildAt(1).performClick()
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("是否删除所有历史记录？", shadowOf(confirm).message.toString())
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Backend.waitFor { list.rows().isEmpty() }
        assertTrue(history(2).isEmpty())
    }
}
