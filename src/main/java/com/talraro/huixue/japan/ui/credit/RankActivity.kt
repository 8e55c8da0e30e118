/*
 * Shows a paged credit ranking, either the whole ranking or one circle's ranking, chosen by the
 * circle id passed to launch. On create, any cached first page is shown at once, and then page 1
 * is requested from the network. Further pages are requested when the adapter's listener asks for
 * more. The callbacks share currentPage and isLoading: isLoading stops requests from overlapping,
 * and currentPage moves forward only after a successful response.
 */
package com.talraro.huixue.japan.ui.credit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.MyRecyclerView
import app.api.BaseData
import app.util.ToastUtil
import app.api.request.CircleRankRequest
import app.data.request.RankRequest
import app.data.request.bean.CreditBean
import app.ui.credit.CreditRuleDialog
import app.ui.credit.RankAdapter
import app.ui.statusbar.StatusBarActivity

class RankActivity : StatusBarActivity() {

    companion object {

        /**
         * Extra key written by launch and read back by circleId.
         */
        private val intent_circleId = "intent_circleId"

        /**
         * 启动学分排行
         * */
        fun launch(context: Context, circleId: Int = 0) {
            // With the default circleId of 0, the screen shows the whole ranking rather than a
            // circle's ranking.
            val intent = Intent(context, RankActivity::class.java)
                .apply {
                    putExtra(intent_circleId, circleId)
                }
            context.startActivity(intent)
        }

    }


    /**
     * 为0的时候获取整个学分排行,不为零的时候获取圈子学分排行
     * */
    private val circleId: Int by lazy {
        // Lazy, so the intent is read only after the activity exists; a missing extra yields 0,
        // the whole ranking.
        intent?.getIntExtra(intent_circleId, 0) ?: 0
    }

    /**
     * The adapter's onRefresh opens the credit rule dialog instead of reloading data, while
     * onLoadMore requests the next page.
     */
    private val creditAdapter = RankAdapter(object : RankAdapter.RankListener {
        override fun onRefresh() {
            CreditRuleDialog(this@RankActivity).show()
        }

        override fun onLoadMore() {
            this@RankActivity.loadMore()
        }
    })


    /**
     * Last page that loaded successfully; the next page requested is this value plus one.
     */
    private var currentPage = 1 // 当前加载的页码
    /**
     * Set before each request and cleared in every success or failure callback.
     */
    private var isLoading = false // 是否正在加载数据

    /**
     * Shows cached page 1 if it has data, replacing the list; otherwise turns the loading
     * indicator on. Errors while reading the cache are printed and swallowed, so the network load
     * below still runs.
     */
    private fun loadInitialData() {
        try {
            if (circleId == 0) {
                RankRequest(1).readCache()?.let {
                    if (it.data != null) {
                        creditAdapter.updateItems(it.data!!, true)
                        currentPage = 1
                    } else {
                        setLoadingVisible(true)
                    }
                } ?: run {
                    setLoadingVisible(true)
                }
            } else {
                CircleRankRequest(circleId, 1).readCache()?.let {
                    if (it.data != null) {
                        creditAdapter.updateItems(it.data!!, true)
                        currentPage = 1
                    } else {
                        setLoadingVisible(true)
                    }
                } ?: run {
                    setLoadingVisible(true)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Runs even on a cache hit, so fresh page 1 data replaces the cached items.
        loadPage(true)

    }

    private fun retryLoadMore() {
        setLoadingVisible(true)
        loadPage(false)
    }

    private fun loadPage(isFirst: Boolean) {
        // Drops the call while a request is in flight, for example when load-more is triggered
        // again before the previous page returns.
        if(isLoading) return
        isLoading = true
        // With currentPage 3, a load-more asks for page 4; a first load always asks for page 1.
        val loadPage = if (isFirst) 1 else currentPage + 1
        if (circleId == 0) {
            RankRequest(loadPage)
                .onSuccess { json, result, baseApi ->
                    setLoadingVisible(false)
                    if (result.isSuccess) {
                        // Advanced only on success, so a failed page 4 is asked for again on the
                        // next load-more.
                        currentPage = loadPage
                        result.data?.let {
                            if (isFirst) {
                                // Only page 1 is cached, matching the page-1 cache that
                                // loadInitialData reads.
                                baseApi.saveToCache(json)
                            }
                            creditAdapter.updateItems(it, isFirst)
                        }

                    } else {
                        // On a non-success result the message is toasted, the adapter shows its
                        // error state, and currentPage is left unchanged.
                        ToastUtil.show(result.message)
                        creditAdapter.showError()
                    }
                    isLoading = false
                }
                .onFailure { e ->
                    setLoadingVisible(false)
                    ToastUtil.show(e.message)
                    creditAdapter.showError()
                    isLoading = false
                }
                .executePost()
        } else {
            // Circle ranking follows the same paging, caching and error flow as the whole ranking.
            CircleRankRequest(circleId, loadPage)
                .onSuccess { json, result, baseApi ->
                    setLoadingVisible(false)
                    if (result.isSuccess) {
                        currentPage = loadPage
                        result.data?.let {
                            if (isFirst) {
                                baseApi.saveToCache(json)
                            }
                            creditAdapter.updateItems(it, isFirst)
                        }
                    } else {
                        ToastUtil.show(result.message)
                        creditAdapter.showError()
                    }
                    isLoading = false
                }
                .onFailure { e ->
                    setLoadingVisible(false)
                    ToastUtil.show(e.message)
                    creditAdapter.showError()
                    isLoading = false
                }
                .executePost()
        }
    }


    private fun loadMore() {
        loadPage(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.rank_activity)
        setDarkStatusBar(true)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }
        val recyclerView = findViewById<MyRecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = creditAdapter
        // The rank view gets the same circle id, so it matches the list's scope.
        findViewById<MyRankView>(R.id.myRankView).setCircleId(circleId)
        // Called after the adapter is attached, so cached items appear immediately.
        loadInitialData()
    }

}
