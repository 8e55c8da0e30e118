package app.list.base

import android.view.View
import app.circle.model.CirclePost

/**
 * Loads pages of posts into a [PageView]: [loadFromCache] shows the cached first page and then
 * asks the network for it; [loadPage] loads the first page again (true) or the next one (false).
 */
abstract class BasePostListPresenter {

    /**
     * Null while no view is attached; getView() returns the same value.
     */
    var pageView: PageView? = null

    fun getView() = pageView

    abstract fun loadPage(isFirst: Boolean)

    abstract fun loadFromCache()

    interface PageView {
        /** Replaces the list (isFirst) or appends a page; an empty page ends the list. */
        fun setItems(list: List<CirclePost>, isFirst: Boolean)
        fun setSwipeRefresh(refreshing: Boolean)
        fun showError()
        /** The view whose life bounds the requests. */
        fun getRefreshView(): View?
    }
}
