/*
 * Pages through a question's answers into an AnswerAdapter, sorted by type. loadData and
 * refreshData fetch page 1, and a scroll listener asks for currentPage + 1 whenever the list can
 * no longer scroll down. The scroll callback and load share the loading and ended flags, which
 * keep one request at a time and stop paging after an empty page. questionId and type must be set
 * before loading.
 */
package com.talraro.huixue.japan.ui.qa.answer.list

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dongtai.request.AnswerPageRequest
import app.qa.myanswer.AnswerAdapter
import app.util.ToastUtil

/** A question's answers, newest or hottest first; the next page loads at the bottom. */
class AnswerListView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    companion object {
        fun newestType() = 0
        fun hottestType() = 1
    }

    interface AnswerListListener {
        fun setSwipeRefresh(isRefreshing: Boolean)
    }

    var type = newestType()
    var questionId = 0
    private var listener: AnswerListListener? = null
    private val answerAdapter = AnswerAdapter(false)
    private var currentPage = 1
    private var loading = false
    private var ended = false

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = answerAdapter
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Fires on every scroll event at the bottom, so the loading check is what prevents
                // duplicate requests for the same page.
                if (!canScrollVertically(1) && !loading && !ended) load(currentPage + 1)
            }
        })
    }

    fun setOnListener(listener: AnswerListListener) {
        this.listener = listener
    }

    fun loadData() = load(1)

    fun refreshData() {
        listener?.setSwipeRefresh(true)
        load(1)
    }

    private fun load(page: Int) {
        loading = true
        AnswerPageRequest(questionId, page, type == hottestType())
            .onSuccess { _, data, _ ->
                loading = false
                listener?.setSwipeRefresh(false)
                val list = data.data
                if (data.isSuccess && list != null) {
                    currentPage = page
                    // An empty page stops further paging. Because ended is recomputed on every
                    // successful load, a fresh page-1 load resets it.
                    ended = list.isEmpty()
                    if (page == 1) answerAdapter.setAnswers(list) else answerAdapter.addAnswers(list)
                } else {
                    ToastUtil.show(data.message)
                }
            }
            .onFailure {
                loading = false
                listener?.setSwipeRefresh(false)
                ToastUtil.show(it.message)
            }
            .executePost()
    }
}
