/*
 * Pages through LikedPostsRequest results for userId and hands each page to the base presenter's
 * pageView. loadFromCache shows any cached first page, then always starts a network load from page
 * 1. The isLoad flag lets only one request run at a time, and both callbacks reset it. Only
 * successful responses are written back to the cache.
 */
package app.circle.postlist

import app.api.request.LikedPostsRequest
import app.circle.model.CirclePost
import app.list.base.BasePostListPresenter
import app.util.ToastUtil

class PostListPresenter : BasePostListPresenter() {
    /**
     * Must be set before loading, because 0 is otherwise sent as the user id.
     */
    var userId: Int = 0
    private var isLoad = false
    private var currentPage = 1

    override fun loadFromCache() {
        try {
            val request = LikedPostsRequest(userId = userId, currentPage = currentPage)
            // A cache entry that can't be read lands in the catch below.
            val data = request.readCache()
            data?.data?.let {
                appendItems(it, true)
            } ?: pageView?.setSwipeRefresh(true)
        } catch (e: Exception) {
            pageView?.setSwipeRefresh(true)
        }
        // currentPage may already have advanced from the cached page, but this call resets it to
        // 1.
        loadPage(true)
    }


    override fun loadPage(isFirst: Boolean) {
        // A call made while a request is in flight is dropped, not queued.
        if (isLoad) return
        isLoad = true
        // the first load starts again from page 1
        currentPage = if(isFirst) 1 else currentPage
        LikedPostsRequest(
            userId = userId,
            currentPage = currentPage
        ).onSuccess { json, data, request ->
            pageView?.setSwipeRefresh(false)
            if (data.isSuccess) {
                request.saveToCache(json)
                data.data?.let {
                    appendItems(it, isFirst)
                }
            } else {
                ToastUtil.show(data.message)
                pageView?.showError()
            }
            isLoad = false
        }.onFailure {
            pageView?.setSwipeRefresh(false)
            ToastUtil.show(it.message)
            pageView?.showError()
            isLoad = false
        }.withView(pageView?.getRefreshView()).executePost()
    }

    private fun appendItems(list: List<CirclePost>, isFirst: Boolean) {
        pageView?.setItems(list, isFirst)
        // only move on to the next page when this one brought items
        if(list.isNotEmpty()){
            // For example, a first page with 10 items moves currentPage to 2, so loadPage(false)
            // asks for page 2; an empty page 2 leaves it at 2, and the next call asks for it
            // again.
            currentPage++
        }
    }
}
