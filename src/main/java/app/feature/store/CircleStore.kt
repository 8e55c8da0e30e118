package app.feature.store

import app.circle.model.CircleBean

/** The user's circles as last loaded, kept for the screens that need them without a request. */
object CircleStore {
    val circles = ArrayList<CircleBean>()

    /**
     * Fills the same list in place, so code holding circles sees the new contents. An empty list
     * clears it.
     */
    fun save(list: List<CircleBean>) {
        circles.clear()
        circles.addAll(list)
    }
}
