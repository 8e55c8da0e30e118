/*
 * Loads pages of CirclePost items through UserPostsRequest into the view, after first showing
 * whatever page is cached. Both loadFromCache and the loadPage callbacks go through displayList,
 * which passes the list to the view and moves currentPage on. isLoad is raised before each request
 * and lowered in either callback, so only one request runs at a time.
 */
package app.user.page

import app.api.request.UserPostsRequest
import app.circle.model.CirclePost
import app.api.BaseData
import app.util.ToastUtil
import app.list.base.BasePostListPresenter

class UserPagePresenter:BasePostListPresenter() {

    /**
     * Each request is built with this id, so it is set before any load starts.
     */
    var userId:Int=0
    private var isLoad=false
    private var currentPage=1

    private fun displayList(list:List<CirclePost>,isFirst:Boolean){
        getView()?.setItems(list,isFirst)
        // Only a non-empty page advances the counter: page 3 with posts moves it to 4, while an
        // empty page 3 leaves it at 3 for a retry.
        if (list.isNotEmpty()) currentPage++
    }

    override fun loadPage(isFirst: Boolean) {
        if (isLoad) return
        isLoad=true
        // A first load restarts from page one and, through setItems, replaces the list instead of
        // appending.
        if (isFirst) currentPage=1
        UserPostsRequest(userId,currentPage)
            .onSuccess { json, bean:BaseData<List<CirclePost>>, baseApi ->
                getView()?.setSwipeRefresh(false)
                if (bean.isSuccess()) {
                    baseApi.saveToCache(json)
                    // A successful response with null data shows nothing and leaves currentPage
                    // unchanged.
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
            UserPostsRequest(userId,currentPage).readCache()?.data?.apply {
                displayList(this,true)
            }?: getView()?.setSwipeRefresh(true)
        }catch (e:Exception){
            getView()?.setSwipeRefresh(true)
        }

        // Always refetches from page one, so fresh data replaces whatever the cache showed.
        loadPage(true)

    }

}
