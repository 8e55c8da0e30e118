/*
 * Fetches pages of CirclePost items through CollectedPostsRequest and hands them to the view,
 * showing a cached page first. loadFromCache displays the cache and then calls loadPage(true), and
 * both paths go through displayList. The isLoad flag blocks overlapping requests until a callback
 * clears it, and currentPage advances only after a non-empty page.
 */
package app.user.loader

import app.api.request.CollectedPostsRequest
import app.circle.model.CirclePost
import app.api.BaseData
import app.util.ToastUtil
import app.list.base.BasePostListPresenter

class UserLoaderPresenter:BasePostListPresenter() {

    var userId:Int=0
    /**
     * Cleared by both the success and failure callbacks; while it is set, loadPage returns at
     * once.
     */
    private var isLoad=false
    private var currentPage=1

    private fun displayList(list:List<CirclePost>,isFirst:Boolean){
        getView()?.setItems(list,isFirst)
        // E.g. a 10-post page 1 moves the counter to 2; an empty page 2 keeps it at 2, so the next
        // load asks for page 2 again.
        if (list.isNotEmpty()) currentPage++
    }

    override fun loadPage(isFirst: Boolean) {
        if (isLoad) return
        isLoad=true
        // A first load resets to page one so setItems replaces rather than appends.
        if (isFirst) currentPage=1
        CollectedPostsRequest(userId,currentPage)
            .onSuccess { json, bean:BaseData<List<CirclePost>>, baseApi ->
                getView()?.setSwipeRefresh(false)
                if (bean.isSuccess()) {
                    baseApi.saveToCache(json)
                    bean.data?.apply {
                        displayList(this, isFirst)
                    }
                }else {
                    ToastUtil.show(bean.message)
                    getView()?.showError()
                }
                isLoad = false
            }
            .onFailure { e ->
                getView()?.setSwipeRefresh(false)
                ToastUtil.show(e.message)
                getView()?.showError()
                isLoad = false
            }.withView(getView()?.getRefreshView())
            .executePost()
    }

    // Shows the cached first page, or the refresh indicator when there is none, then reloads.
    override fun loadFromCache() {
        try {
            CollectedPostsRequest(userId,currentPage).readCache()?.data?.apply {
                displayList(this,true)
            }?: getView()?.setSwipeRefresh(true)
        }catch (e:Exception){
            getView()?.setSwipeRefresh(true)
        }

        // Runs after a cache hit too; the first-load reset undoes the page advance that
        // displayList made.
        loadPage(true)

    }

}
