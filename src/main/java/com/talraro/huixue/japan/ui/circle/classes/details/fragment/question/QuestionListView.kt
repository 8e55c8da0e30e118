/*
 * Pages one class's tasks through ClassTaskListRequest, using the classId and filterText in
 * config, which the owner sets before calling loadData. loadPage is the only path: page 1 replaces
 * the rows and later pages append. page advances only on success, so a failed page is asked for
 * again. onLoadMore is ignored while a page request is out. The owner hears of loading and errors
 * through onListener, and the empty row shows emptyText when it is set.
 */
package com.talraro.huixue.japan.ui.circle.classes.details.fragment.question

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.request.ClassTaskListRequest
import app.lib.core.base.data.bean.answer.AnswerData
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.MyRecyclerView
import com.talraro.huixue.japan.ui.circle.classes.question.details.QuestionDetailsActivity

/** A class's tasks of one type ([Config.filterText], "" for all), paged; a tap opens the task. */
class QuestionListView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs), MyRecyclerView.Listener {

    interface OnStateListener {
        fun onLoadingChanged(isLoading: Boolean)
        fun onError(error: String?)
    }

    class Config {
        var classId = 0
        var filterText = ""
        /** Shown when there are no tasks. */
        var emptyText = ""
    }

    var onListener: OnStateListener? = null
    val config = Config()
    /**
     * The last page that loaded successfully; the next load-more asks for page + 1.
     */
    private var page = 1
    /**
     * Set while a page request is out. Only onLoadMore checks it; loadData does not.
     */
    private var loading = false
    private val tasks = TaskAdapter()

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = tasks
    }

    /** The first page, under the loading indicator. */
    fun loadData() {
        // Only this first load raises the indicator, but every reply lowers it.
        onListener?.onLoadingChanged(true)
        loadPage(1)
    }

    /** The first page again, as the config now says. */
    fun reloadData() = loadData()

    fun scrollTo(position: Int) = scrollToPosition(position)

    override fun onLoadMore() {
        if (!loading) loadPage(page + 1)
    }

    private fun loadPage(page: Int) {
        loading = true
        // config is read when the request is built, so changing it affects only the next load.
        ClassTaskListRequest(config.classId, config.filterText, page).onSuccess { _, data, _ ->
            loading = false
            onListener?.onLoadingChanged(false)
            if (data.isSuccess) {
                this.page = page
                val rows = data.data.orEmpty().map { TaskRow(it) }
                // Example: after pages 1 and 2 of 10 rows each, the list holds 20. A reload then
                // keeps only the new page 1's rows.
                if (page == 1) tasks.setItems(rows) else tasks.addItems(rows)
                tasks.notifyDataChanged()
            } else {
                onListener?.onError(data.message)
                tasks.showError()
            }
        }.onFailure {
            loading = false
            onListener?.onLoadingChanged(false)
            onListener?.onError(it.message)
            tasks.showError()
        }.withView(this).executePost()
    }

    /**
     * Wraps a task so that it can sit in MyRecyclerView's item list.
     */
    private class TaskRow(val task: AnswerData.Question) : MyRecyclerView.Item()

    private inner class TaskAdapter : MyRecyclerView.LoadMoreFooter(this) {
        override val layout_empty = R.layout.classes_question_list_item_empty

        override fun getItemLayout(item: MyRecyclerView.Item) = R.layout.classes_question_list_item

        /**
         * Every layout except the task row gets an EmptyHolder.
         */
        override fun createViewHolder(view: View, layout: Int): MyRecyclerView.ViewHolder =
            if (layout == R.layout.classes_question_list_item) TaskHolder(view) else EmptyHolder(view)
    }

    private inner class EmptyHolder(view: View) : MyRecyclerView.ViewHolder(view) {
        override fun bind(context: Context, position: Int) {
            // When emptyText is empty, the layout's own text stays.
            config.emptyText.takeIf { it.isNotEmpty() }?.let { itemView.findViewById<TextView>(R.id.tv_empty).text = it }
        }
    }

    private inner class TaskHolder(view: View) : MyRecyclerView.ViewHolder(view) {
        override fun bind(context: Context, position: Int) {
            // Positions map straight into tasks.items, and only TaskRow items are ever added, so
            // the cast holds.
            val task = (tasks.items[position] as TaskRow).task
            itemView.findViewById<TextView>(R.id.tv_type).text = task.typeName()
            itemView.findViewById<TextView>(R.id.tv_title).text = task.title()
            itemView.findViewById<TextView>(R.id.tv_time).text = context.getString(R.string.class_task_time, task.startTime(), task.endTime())
            // The view's context must be an Activity, or the cast throws. The second argument is 0
            // here; PostsListView passes answer.id in that place.
            itemView.setOnClickListener { QuestionDetailsActivity.start(context as Activity, task.id, 0) }
        }
    }
}
