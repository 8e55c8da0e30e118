/*
 * Runs the same paging flow fed by HotPostsRequest. Cached posts for userId are shown first, then
 * loadPage(true) refreshes from the network and loadPage(false) fetches further pages. currentPage
 * advances only on non-empty results, and isLoad blocks overlapping requests.
 */
package app.paging.second

import app.api.request.HotPostsRequest
import app.circle.model.CirclePost
import app.util.ToastUtil
import app.list.base.BasePostListPresenter

/**
 * 分页列表 presenter，包含一些分页列表常用逻辑
 *
 */
class ListPagePresenter : BasePostListPresenter() {

    var userId = 0

    private var currentPage = 1 // 当前请求页码

    private var isLoad = false // 是否正在请求数据


    /**
     * 显示加载完成的分页数据
     *
     * @param isFirst 是否是刷新
     */
    private fun appendItems(list: List<CirclePost>, isFirst: Boolean) {
        pageView?.setItems(list, isFirst)
        if (list.isNotEmpty()) {
            currentPage++
        }
    }

    override fun loadPage(isFirst: Boolean) {
        if (isLoad) return
        isLoad = true
        // For example, after a refresh that returned items currentPage is 2, so loadPage(false)
        // requests page 2, while loadPage(true) goes back to page 1.
        currentPage = if (isFirst) 1 else currentPage

        HotPostsRequest(userId, currentPage)
                .onSuccess { originData, data, baseApi ->
                    pageView?.setSwipeRefresh(false)
                    if (data.isSuccess()) { // success code
                        // The raw response is cached only when isSuccess holds, so an error
                        // response is not written to the cache here.
                        baseApi.saveToCache(originData) // 成功后才加缓存
                        data.data?.let {
                            appendItems(it, isFirst)
                        }
                    } else {
                        ToastUtil.show(data.message)
                        pageView?.showError()
                    }
                    isLoad = false
                }
                .onFailure { e ->
                    pageView?.setSwipeRefresh(false)
                    ToastUtil.show(e.message)
                    pageView?.showError()
                    isLoad = false
                }
                .withView(pageView?.getRefreshView())
                .executePost()
    }

    override fun loadFromCache() {
        try {
            val cacheData = HotPostsRequest(userId, currentPage).readCache()
            val list = cacheData?.data as List<CirclePost>?
            if (cacheData != null && list != null) {
                // Cached data is shown as a refresh and advances currentPage, but the
                // loadPage(true) that follows resets it to 1 before the network request.
                appendItems(list, true)
            } else {
                pageView?.setSwipeRefresh(true)
            }
        } catch (e: Exception) {
            pageView?.setSwipeRefresh(true)
        }
        // 读取完缓存后再从网络获取
        loadPage(true)
    }
}
