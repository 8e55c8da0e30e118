/*
 * Shows the hot question list and pages it two ways: through the adapter's load-more callback, and
 * through a scroll listener that fires when the list can no longer scroll down. Both go through
 * load, which POSTs for a page and, on success, records that page as current. It passes the list
 * to setData along with whether the page is the first. Pull-to-refresh and the first view both
 * load page 1.
 */
package com.app.core.shared.feature.qa.home.tab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.dongtai.request.QuestionPageRequest
import app.moment.model.QuestionBean
import app.qa.question.list.hot.QuestionHotListAdapter
import app.ui.statusbar.BaseFragment
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.qa.question.detail.QuestionDetailActivity

/** 热榜: questions ranked by answers and follows; the next page loads at the bottom. */
class HotQuestionFragment : BaseFragment() {
    /**
     * Last page loaded successfully; the next request is for currentPage + 1.
     */
    private var currentPage = 1
    private var loading = false
    private var ended = false

    private val adapter = QuestionHotListAdapter(object : QuestionHotListAdapter.OnQuestionClickListener {
        override fun onQuestionClick(bean: QuestionBean) = QuestionDetailActivity.start(requireContext(), bean.id)
        override fun onLoadMore() = load(currentPage + 1)
    })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.qa_question_list_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@HotQuestionFragment.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // canScrollVertically(1) is false at the bottom. The flags stop a second
                    // request while one is out, or after an empty page.
                    if (!recyclerView.canScrollVertically(1) && !loading && !ended) load(currentPage + 1)
                }
            })
        }
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { load(1) }
        load(1)
    }

    private fun load(page: Int) {
        loading = true
        QuestionPageRequest(page, true)
            .onSuccess { _, data, _ ->
                loading = false
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                val list = data.data
                if (data.isSuccess && list != null) {
                    // A page that fails leaves currentPage unchanged, so the next attempt asks for
                    // the same page again.
                    currentPage = page
                    // An empty page stops scroll loading, even when it is page 1 from a refresh; a
                    // non-empty page lets it resume.
                    ended = list.isEmpty()
                    adapter.setData(list, page == 1)
                } else {
                    ToastUtil.show(data.message)
                }
            }
            .onFailure {
                loading = false
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                ToastUtil.show(it.message)
            }
            .withFragment(this)
            .executePost()
    }
}
