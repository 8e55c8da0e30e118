/*
 * Searches questions by keyword and lists them in a QuestionListAdapter with a load-more callback.
 * The search button, or the keyboard's search action, saves the trimmed keyword and calls load(0).
 * The adapter's onLoadMore calls load with the number of items already shown as the offset.
 * keyword is shared, so later pages use the value the search button stored last.
 */
package com.talraro.huixue.japan.ui.qa.search

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dongtai.request.DongtaiSearchRequest
import app.moment.model.QuestionBean
import app.qa.question.list.QuestionListAdapter
import app.qa.question.list.hot.QuestionHotListAdapter
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.qa.question.detail.QuestionDetailActivity

/** Searches the questions; the list's footer loads the next results. */
class SearchListActivity : StatusBarActivity() {
    private val pageSize = 20
    private var keyword = ""

    private val adapter = QuestionListAdapter(object : QuestionHotListAdapter.OnQuestionClickListener {
        override fun onQuestionClick(bean: QuestionBean) = QuestionDetailActivity.start(this@SearchListActivity, bean.id)
        override fun onLoadMore() = loadMore()
    })

    private fun loadMore() {
        // The offset is the count already loaded: after two full pages of 20, the next request
        // starts at 40.
        load(adapter.items.size)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qa_search_list_activity)
        setDarkStatusBar(true)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        val editText = findViewById<EditText>(R.id.et_search)
        findViewById<View>(R.id.btn_search).setOnClickListener {
            keyword = editText.text.toString().trim()
            if (keyword.isNotEmpty()) load(0)
        }
        // Returns true only for the search action, and then only if callOnClick finds a click
        // listener. Other editor actions fall through to the default handling.
        editText.setOnEditorActionListener { _, actionId, _ ->
            actionId == EditorInfo.IME_ACTION_SEARCH && findViewById<View>(R.id.btn_search).callOnClick()
        }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@SearchListActivity.adapter
        }
    }

    /** Results from offset [start]; 0 starts a new search. */
    private fun load(start: Int) {
        DongtaiSearchRequest(keyword, start, pageSize)
            .onSuccess { _, data, _ ->
                val found = data.data
                if (data.isSuccess && found != null) {
                    // The second argument is true only for a new search.
                    adapter.setData(found.dongtais, start == 0)
                    // Only an empty first page is reported; an empty later page just adds nothing.
                    if (start == 0 && found.dongtais.isEmpty()) ToastUtil.show("没有找到相关问题")
                } else {
                    ToastUtil.show(data.message)
                    adapter.showError()
                }
            }
            .onFailure {
                ToastUtil.show(it.message)
                adapter.showError()
            }
            .withActivity(this)
            .executePost()
    }
}
