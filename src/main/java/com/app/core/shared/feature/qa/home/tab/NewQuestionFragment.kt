/*
 * Shows the newest questions. Further pages are requested only through the adapter's load-more
 * callback, while a pull to refresh or the first view reloads page 1. Each page is a POST. On
 * success the page becomes current and its list goes to the adapter, along with whether it is the
 * first page. A failed reply or request stops the refresh spinner, shows the message and calls
 * showError.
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
import app.qa.question.list.QuestionListAdapter
import app.qa.question.list.hot.QuestionHotListAdapter
import app.ui.statusbar.BaseFragment
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.qa.question.detail.QuestionDetailActivity

/** 最新: the newest questions, paged by the list's footer. */
class NewQuestionFragment : BaseFragment() {
    /**
     * Raised only on success, so after an error the next load-more asks for the same page again.
     */
    private var currentPage = 1

    private val adapter = QuestionListAdapter(object : QuestionHotListAdapter.OnQuestionClickListener {
        override fun onQuestionClick(bean: QuestionBean) = QuestionDetailActivity.start(requireContext(), bean.id)
        override fun onLoadMore() = load(currentPage + 1)
    })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.qa_question_list_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@NewQuestionFragment.adapter
        }
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { load(1) }
        load(1)
    }

    private fun load(page: Int) {
        QuestionPageRequest(page, false)
            .onSuccess { _, data, _ ->
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                if (data.isSuccess) {
                    currentPage = page
                    // Null data is passed on as an empty list, and the page is still recorded as
                    // current.
                    adapter.setData(data.data ?: emptyList(), page == 1)
                } else {
                    ToastUtil.show(data.message)
                    adapter.showError()
                }
            }
            .onFailure {
                // view is null once the fragment's view is gone, so a late failure skips the
                // spinner but still shows the message and flags the adapter.
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                ToastUtil.show(it.message)
                adapter.showError()
            }
            .withFragment(this)
            .executePost()
    }
}
