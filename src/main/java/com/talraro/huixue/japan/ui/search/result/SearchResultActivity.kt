/*
 * Searches circles and posts for the keyword from the intent and shows them in one list, page by
 * page. onCreate sets the result to carry the keyword back at once, then calls onLoadMore for the
 * first page. onLoadMore, the MyRecyclerView.Listener callback, is also used for later pages. Each
 * reply becomes ResultItem rows, circles first and then posts, each holding its own tap action.
 * start advances by pageSize after every successful page, and isLoading keeps one request in
 * flight.
 */
package com.talraro.huixue.japan.ui.search.result

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.history.api.DongtaiSearchRequest
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.MyRecyclerView
import com.talraro.huixue.japan.ui.circle.posts.details.PostsDetailsActivity
import com.talraro.huixue.japan.ui.circle.type.CircleBaseActivity

/**
 * Circles and posts found for a keyword, page by page; a row opens its circle or post. It hands
 * the keyword back, so the input screen shows it again (tapping the keyword goes back there to
 * change it).
 */
class SearchResultActivity : StatusBarActivity(), MyRecyclerView.Listener {

    companion object {
        /**
         * The same key names the keyword in both the start intent and the result intent.
         */
        const val keywordExtra = "intent_keyword"
        private const val typeExtra = "intent_type"

        /** [type]: DongtaiSearchRequest.type_dongtai or type_ring, null for both. */
        fun start(activity: Activity, keyword: String, type: String?, requestCode: Int) {
            val intent = Intent(activity, SearchResultActivity::class.java)
                .putExtra(keywordExtra, keyword)
                .putExtra(typeExtra, type)
            // Started for a result, so the caller receives the keyword set in onCreate when this
            // screen finishes.
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private val pageSize = 20
    /** The offset of the next page of posts (circles come with the first). */
    private var start = 0
    private var isLoading = false
    /**
     * Lazy because the intent can only be read once the activity is attached. A missing extra
     * becomes an empty keyword.
     */
    private val keyword by lazy { intent.getStringExtra(keywordExtra) ?: "" }
    private val resultAdapter = ResultAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_result_activity)
        setDarkStatusBar(true)
        // Set before any search runs, so back, the keyword tap and any other finish all return
        // RESULT_OK with the keyword.
        setResult(Activity.RESULT_OK, Intent().putExtra(keywordExtra, keyword))

        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_keyword).apply {
            text = keyword
            setOnClickListener { finish() }
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = resultAdapter
        setLoadingVisible(true)
        onLoadMore()
    }

    /** Loads the page at [start]: page 1 replaces the list, a later page is appended, an empty one ends it. */
    override fun onLoadMore() {
        if (isLoading) return
        isLoading = true
        // Read before the request, since start grows on success. With pageSize 20, the first page
        // is at 0, then 20, then 40.
        val isFirst = start == 0
        DongtaiSearchRequest(keyword, start, intent.getStringExtra(typeExtra), pageSize)
            .onSuccess { _, data, _ ->
                isLoading = false
                setLoadingVisible(false)
                val found = data.data
                if (data.isSuccess && found != null) {
                    start += pageSize
                    // Within each page, circles come before posts. A post with an empty title
                    // shows its content instead, followed by the poster's name.
                    val items = found.rings.map { ring ->
                        ResultItem("圈子：" + ring.name) { CircleBaseActivity.start(this, ring.id, ring.name, ring.type) }
                    } + found.dongtais.map { post ->
                        ResultItem(post.title.ifEmpty { post.content } + " - " + post.stuName) { PostsDetailsActivity.start(this, post.id) }
                    }
                    // The first page replaces rows left from any earlier list, and later pages are
                    // appended.
                    if (isFirst) resultAdapter.setItems(items) else resultAdapter.addItems(items)
                    resultAdapter.notifyDataChanged()
                } else {
                    // On error, start is not advanced, so the next onLoadMore asks for the same
                    // page again.
                    resultAdapter.showError()
                    ToastUtil.show(data.message)
                }
            }
            .onFailure {
                isLoading = false
                setLoadingVisible(false)
                resultAdapter.showError()
                ToastUtil.show(it.message)
            }
            .withActivity(this)
            .executePost()
    }

    /** A found circle or post: its text, and what a tap opens. */
    private class ResultItem(val text: String, val open: () -> Unit) : MyRecyclerView.Item()

    private inner class ResultAdapter : MyRecyclerView.LoadMoreFooter(this@SearchResultActivity) {
        override val layout_empty = R.layout.search_result_list_item_empty

        override fun getItemLayout(item: MyRecyclerView.Item) = R.layout.search_result_list_item

        /**
         * Only item rows get a ResultHolder; any other layout the adapter asks for gets the plain
         * MyRecyclerView.ViewHolder.
         */
        override fun createViewHolder(view: View, layout: Int) =
            if (layout == R.layout.search_result_list_item) ResultHolder(view) else MyRecyclerView.ViewHolder(view)
    }

    private inner class ResultHolder(view: View) : MyRecyclerView.ViewHolder(view) {
        override fun bind(context: Context, position: Int) {
            // The items given to this adapter in onLoadMore are all ResultItem, and the row's root
            // view must be a TextView for the cast below.
            val item = resultAdapter.items[position] as ResultItem
            (itemView as TextView).text = item.text
            itemView.setOnClickListener { item.open() }
        }
    }
}
