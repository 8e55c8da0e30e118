/*
 * Shows the user's circles in a searchable list with a letter index bar and thin dividers, filling
 * it from cache first and then from the network. loadCircles shows cached data or a loading state,
 * then posts CircleListRequest. On success it caches the raw JSON, stores the list in CircleStore
 * and hands it to the adapter along with the current trimmed search text. The adapter reports back
 * its letter list, which sets the side bar's letters and visibility. A broadcast object,
 * registered only while the window is attached, refreshes one circle or reloads the whole list.
 */
package com.talraro.huixue.japan.ui.circle.my

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.network.circle.CircleBroadcast
import app.api.request.CircleListRequest
import app.circle.model.CircleBean
import app.feature.circle.list.CircleAdapter
import app.feature.store.CircleStore
import app.util.ToastUtil
import app.ui.statusbar.StatusBarActivity
import app.user.UserManager
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.LinearLayoutManagerWithSmoothScroller
import com.talraro.huixue.japan.ui.circle.type.CircleBaseActivity

class MyCircleActivity : StatusBarActivity() {

    private val circleAdapter = CircleAdapter(object : CircleAdapter.Listener {
        // Always true, so the adapter always builds letter data and calls onLetterListChanged.
        override fun hasLetterSideBar(): Boolean {
            return true
        }

        override fun onItemClick(circleBean: CircleBean) {
            CircleBaseActivity.start(this@MyCircleActivity, circleBean.id, circleBean.name, circleBean.type)
        }

        // The side bar takes the adapter's letters and is hidden whenever the list is empty, for
        // example when a search matches nothing.
        override fun onLetterListChanged(letterList: List<String>) {
            findViewById<LetterSideBar>(R.id.letterSideBar).setString(letterList)
            findViewById<LetterSideBar>(R.id.letterSideBar).visibility = if (letterList.isEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

    })
    /**
     * Holds this activity so it can read circleAdapter.itemCount while laying out and drawing;
     * circleAdapter is declared above, so it already exists when this is created.
     */
    private val itemDecoration = CircleItemDecoration(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.circle_my_circle_activity)
        setDarkStatusBar(true)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }
        // list
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManagerWithSmoothScroller(this, RecyclerView.VERTICAL, false).apply {
            requestSimpleAnimationsInNextLayout()
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = circleAdapter
        // 字母索引栏
        findViewById<LetterSideBar>(R.id.letterSideBar).setOnTouchingLetterChangedListener(object : LetterSideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(index: Int, letter: String?) {
                // The scroll is posted to run after the current touch handling. A null letter is
                // looked up as an empty string, and a negative position means no match, so the
                // list does not move.
                findViewById<RecyclerView>(R.id.recyclerView).post {
                    val position = circleAdapter.getPositionForLetter(letter ?: "")
                    if (position >= 0) {
                        findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(position)
                    }
                }
            }
        })
        // search
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                // Reads the field's own text instead of the editable argument, and trims it, so
                // trailing spaces do not change the filter. The scroll to the top is posted so it
                // runs after the adapter has applied the new keyword.
                circleAdapter.setKeyword(findViewById<EditText>(R.id.et_search).text.toString().trim())
                findViewById<RecyclerView>(R.id.recyclerView).post {
                    findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
                }
            }
        })
        // 加载论坛列表
        loadCircles()
    }

    private fun loadCircles() {
        // Without a logged-in user the request sends no user id.
        val apiRequest = CircleListRequest()
        // 查询缓存
        try {
            // Any exception here is printed and handled like a cache miss. An absent cache or a
            // cache without data shows the loading state until the request finishes.
            val cacheData = apiRequest.readCache()
            if (cacheData != null) {
                cacheData.data?.let {
                    showCircles(it)
                } ?: run {
                    setLoadingVisible(true)
                }
            } else {
                setLoadingVisible(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            setLoadingVisible(true)
        }
        // 请求网络数据
        apiRequest
            .onSuccess { actualDataJson, data, requestBuilder ->
            setLoadingVisible(false)
            // The loading state is hidden on every response. Only a successful response is cached
            // and shown; otherwise the server message is shown as a toast and the list keeps its
            // current contents.
            if (data.isSuccess) {
                requestBuilder.saveToCache(actualDataJson)
                data.data?.let {
                    CircleStore.save(it)
                    showCircles(it)
                }
            } else {
                ToastUtil.show(data.message)
            }
        }
            .onFailure { exception ->
            setLoadingVisible(false)
            ToastUtil.show(exception.message)
        }
            .executePost()
    }

    private fun showCircles(list: List<CircleBean>) {
        // Passes the current search text so that a reload keeps the user's filter.
        circleAdapter.setCircles(list, findViewById<EditText>(R.id.et_search).text.toString().trim())
    }

    /**
     * An update refreshes only the given circle in the adapter. A follow change, a reload or a
     * refresh runs loadCircles again, which reads the cache and then sends a new request.
     */
    private val circleBroadcast = CircleBroadcast().apply {
        setCircleUpdateCallback { id ->
            circleAdapter.updateCircle(id)
        }
        setOnFollowChanged { id, isFollow ->
            loadCircles()
        }
        setOnReload {
            loadCircles()
        }
        setOnRefresh {
            loadCircles()
        }
    }

    /**
     * Registering here and unregistering in onDetachedFromWindow keeps the broadcast active only
     * while the window is attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        circleBroadcast.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        circleBroadcast.unregister(this)
    }

    private class CircleItemDecoration(private val activity: MyCircleActivity) : RecyclerView.ItemDecoration() {
        private val dividerHeight = 1
        private val dividerPaint: DividerPaint = DividerPaint()

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.top = 0
            outRect.bottom = 0
            outRect.left = 0
            outRect.right = 0
            // Each item except the last gets a 1 px bottom gap. With 5 items, positions 0 to 3 get
            // the gap and position 4 does not. With 0 items the limit is -1, so no item gets a
            // gap.
            if (parent.getChildAdapterPosition(view) < activity.circleAdapter.itemCount - 1) {
                outRect.bottom = dividerHeight
            }
        }

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(c, parent, state)
            val childCount = parent.childCount
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                if (parent.getChildAdapterPosition(child) < activity.circleAdapter.itemCount - 1) {
                    // Fills the gap that getItemOffsets reserved below the child, across the full
                    // width of the parent.
                    c.drawRect(0f, child.bottom.toFloat(), parent.width.toFloat(), child.bottom + dividerHeight.toFloat(), dividerPaint)
                }
            }
        }

        private class DividerPaint : Paint() {
            init {
                // Opaque light grey; toInt is needed because the literal is too large for an Int
                // and is typed Long.
                color = 0xFFEEEEEE.toInt()
            }
        }
    }

}
