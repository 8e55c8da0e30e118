/*
 * Runs a search entry screen: it shows the user's search history, takes a keyword from the text
 * field or from a tapped history entry, and opens the result screen with it. History is fetched
 * with a network request whose last good response is cached. The cached list is shown at once, and
 * the loading indicator appears only when there is no cache. Launching a search sets isUpdate, so
 * the next onResume reloads the history once. A keyword returned by the result screen is written
 * back into the field.
 */
package com.talraro.huixue.japan.ui.search

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.core.view.ViewCompat
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.search.result.SearchResultActivity
import app.history.api.HistoryListRequest
import app.history.api.DeleteHistoryRequest
import common.lib.app.core.data.history.bean.HistoryBean
import common.lib.app.core.feature.search.SearchHistoryAdapter
import app.util.ToastUtil
import app.ui.statusbar.StatusBarActivity
import common.lib.app.core.framework.util.EditTextUtil
import kotlinx.android.synthetic.main.search_input_activity.*

class SearchInputActivity : StatusBarActivity() {

    // Passed to SearchResultActivity.start and matched again in onActivityResult to pick out that
    // screen's result.
    private val requestCodeSearchResult = 1000

    // Set only after a search launches; onResume clears it before reloading, so ordinary resumes
    // do not refetch history.
    private var isUpdate = false

    // Built lazily on first show and then reused; confirming calls deleteHistory with null.
    private val deleteAllDialog by lazy {
        AlertDialog.Builder(this)
                .setMessage("是否删除所有历史记录？")
                .setPositiveButton("删除") { _, _ ->
                    deleteHistory(null)
                }
                .setNegativeButton("取消", null)
                .create()
    }

    // Created at construction; the callbacks touch et_search and btn_search only when invoked,
    // after setContentView has run.
    private val searchHistoryAdapter = SearchHistoryAdapter(object : SearchHistoryAdapter.Listener {

        override fun onItemClick(bean: HistoryBean) {
            // Reuses the search button's click path, so history taps get the same trim and empty
            // check as typed keywords.
            et_search.setText(bean.keyword)
            btn_search.callOnClick()
        }

        override fun onClearClick() {
            deleteAllDialog.show()
        }

        override fun onItemDelete(bean: HistoryBean) {
            deleteHistory(bean)
        }
    })

    // Deletes the given history entry, or the whole history when bean is null, then reloads the list
    private fun deleteHistory(bean: HistoryBean?) {
        setLoadingVisible(true)
        // A null bean sends a null keyword.
        DeleteHistoryRequest(bean?.keyword)
                .onSuccess { _, baseData, _ ->
                    setLoadingVisible(false)
                    // Success reloads through loadHistory; a failed response leaves the shown list
                    // as it was.
                    if (baseData.isSuccess()) {
                        loadHistory()
                    } else {
                        ToastUtil.show(baseData.message)
                    }
                }
                .onFailure { e ->
                    setLoadingVisible(false)
                    ToastUtil.show(e.message)
                }
                .executePost()
    }

    private fun loadHistory() {
        val historyListRequest = HistoryListRequest()
        historyListRequest
                .onSuccess { json, baseData, baseApi ->
                    setLoadingVisible(false)
                    if (baseData.isSuccess()) {
                        // Only successful responses are cached, so readCache later returns the
                        // last good list.
                        baseApi.saveToCache(json)
                        val list = baseData.data
                        // A null list keeps whatever the adapter already shows.
                        if (list != null) {
                            searchHistoryAdapter.setData(list)
                        }
                    } else {
                        ToastUtil.show(baseData.message)
                    }
                }
                .onFailure { e ->
                    setLoadingVisible(false)
                    ToastUtil.show(e.message)
                }
                .executePost()
        // Show the cached list while the request runs; only show loading when nothing is cached
        try {
            // Any exception here leaves the loading indicator unchanged.
            val cache = historyListRequest.readCache()
            if (cache != null) {
                val data = cache.data
                if (data != null) {
                    searchHistoryAdapter.setData(data)
                    // Returning here skips setLoadingVisible(true), so no indicator covers cached
                    // data.
                    return
                }
            }
            setLoadingVisible(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun performSearch() {
        // Trimming means input of only spaces launches nothing and does not set isUpdate.
        val keyword = et_search.text.toString().trim()
        if (keyword.isNotEmpty()) {
            SearchResultActivity.start(this, keyword, null, requestCodeSearchResult)
            isUpdate = true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCodeSearchResult && resultCode == Activity.RESULT_OK) {
            // A null intent or missing extra becomes an empty string, which leaves the field
            // untouched.
            val keyword = data?.getStringExtra(SearchResultActivity.keywordExtra) ?: ""
            if (keyword.isNotEmpty()) {
                et_search.setText(keyword)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.search_input_activity)

        setDarkStatusBar(true)

        btn_back.setOnClickListener {
            finish()
        }

        btn_search.setOnClickListener {
            performSearch()
        }

        EditTextUtil.setup(et_search)

        // Returning true consumes the keyboard's search action; other actions fall through to
        // default handling.
        et_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                btn_search.callOnClick()
                true
            } else {
                false
            }
        }

        ViewCompat.requestApplyInsets(et_search)

        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = searchHistoryAdapter
        // Starts empty so the list has data before the cache or request fills it.
        searchHistoryAdapter.setData(ArrayList())

        loadHistory()
    }

    override fun onResume() {
        super.onResume()
        // Reloads history once after returning from a search.
        if (isUpdate) {
            isUpdate = false
            loadHistory()
        }
    }

}
