/*
 * Loads circle posts page by page through CirclePostsRequest and hands them to pageView, using the
 * last post's id as the cursor for the next page. loadFromCache shows any cached first page, then
 * starts a network load of the first page; isLoading drops calls made while a request is in
 * flight.
 */
package app.circle.posts

import app.api.request.CirclePostsRequest
import app.circle.model.CirclePost
import app.util.ToastUtil
import app.list.base.BasePostListPresenter

class PostListPresenter : BasePostListPresenter() {


    var type = CirclePostsRequest.defaultType()
    var circleId = 0

    /**
     * Offset for the next page; a first page sends 0 instead. Empty pages leave it unchanged.
     */
    var lastId = 0

    private var isLoading = false

    /**
     * 加载圈子帖子，isFirst 为 true 时从第一页开始
     * @param isFirst Boolean
     */
    override fun loadPage(isFirst: Boolean) {
        // A call made mid-request is ignored, not queued.
        if (isLoading) {
            return
        }
        isLoading = true
        CirclePostsRequest(if (isFirst) 0 else lastId, type, circleId)
            .onSuccess { json, data, request ->
                pageView?.setSwipeRefresh(false)
                if (data.isSuccess) {
                    request.saveToCache(json)
                    data.data?.apply {
                        appendItems(this, isFirst)
                    }
                } else {
                    ToastUtil.show(data.message)
                    pageView?.showError()
                }
                // Reset on every exit path so the next loadPage is not blocked for good.
                isLoading = false
            }.onFailure {
                pageView?.setSwipeRefresh(false)
                ToastUtil.show(it.message)
                pageView?.showError()
                isLoading = false
            }
            .executePost()
    }

    override fun loadFromCache() {
        try {
            CirclePostsRequest(0, type, circleId).readCache()?.data?.apply {
                appendItems(this, true)
            } ?: kotlin.run {
                // No cached data: show the spinner while the network load below runs.
                pageView?.setSwipeRefresh(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            pageView?.setSwipeRefresh(true)
        }
        loadPage(true)
    }


    private fun appendItems(list: List<CirclePost>, isFirst: Boolean) {
        pageView?.setItems(list, isFirst)
        if (list.isNotEmpty()) {
            // E.g. posts with ids 30, 29, 28 give lastId 28.
            lastId = list[list.size - 1].postId
        }
    }
}
