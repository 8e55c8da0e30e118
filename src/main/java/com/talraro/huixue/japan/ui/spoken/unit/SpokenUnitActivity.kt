/*
 * Shows the units of one book as horizontally paged cards, with a blurred background that
 * crossfades to the image of the card the user settles on. loadUnits sends a network request and
 * may show a cached result at once. A successful response saves the cache and passes the units to
 * showUnits, which fills the adapter and then calls checkCurrentPosition and updateBackground. The
 * update receiver is registered in onCreate and unregistered in onDestroy. While the screen is
 * alive, sendUpdateBroadcast makes it reload with a loading indicator.
 */
package com.talraro.huixue.japan.ui.spoken.unit

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.imageloader.ImageLoader
import app.fileutil.DensityUtil
import app.learn.request.BookResultRequest
import app.lesson.model.UnitSentence
import app.ui.statusbar.StatusBarActivity
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.application.App
import com.talraro.huixue.japan.common.view.BetterRecyclerView
import app.util.ToastUtil
import app.lib.main.core.module.spoken.unit.SpokenUnitAdapter

//口语书的单元列表页面
class SpokenUnitActivity : StatusBarActivity() {
    companion object {
        /**
         * start stores the book id under this extra; bookId reads it and falls back to -1 when it
         * is missing.
         */
        private val bookIdKey = "intent_bookId"


        /**
         * The action includes this class's name, and the receiver below filters on it.
         * sendUpdateBroadcast sends through the application instance, so it can be called without
         * an activity context.
         */
        private val broadcastAction = "broadcast_update" + SpokenUnitActivity::class.java.name
        fun sendUpdateBroadcast(){
            val intentUpdate = Intent().apply {
                action = broadcastAction
            }
            App.instance().sendBroadcast(intentUpdate)
        }

        fun start(context:Context, bookId: Int) {
            val intent = Intent(context, SpokenUnitActivity::class.java).apply {
                putExtra(bookIdKey, bookId)
            }
            context.startActivity(intent)
        }


    }

    private val bookId by lazy {
        intent.getIntExtra(bookIdKey, -1)
    }


    private val linearLayoutManager by lazy {
        LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
    }

    private val adapter by lazy {
        SpokenUnitAdapter(this)
    }

    /**
     * Only the first item gets 8dp on its left and only the last gets 8dp on its right. For
     * example, with 5 items, position 0 gets left=spacing, position 4 gets right=spacing, and
     * positions 1 to 3 get no offsets. A single item gets both.
     */
    private val spokenUnitItemDecoration by lazy {
        object : RecyclerView.ItemDecoration() {
            private val spacing = DensityUtil.dip2px(this@SpokenUnitActivity, 8f)
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = spacing
                } else {
                    outRect.left = 0
                }
                if (parent.getChildAdapterPosition(view) == adapter.itemCount - 1) {
                    outRect.right = spacing
                } else {
                    outRect.right = 0
                }
                outRect.top = 0
                outRect.bottom = 0
            }
        }
    }

    private val broadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                if (broadcastAction == action) {//刷新数据
                    // Passing true skips the cache and shows the loading indicator until the
                    // network result arrives.
                    runOnUiThread{ loadUnits(true, bookId) }
                }
            }
        }
    }



    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Acting only on idle means the background changes once, after PagerSnapHelper has
            // settled on a card, and not on every scroll frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                checkCurrentPosition()
            }
        }
    }

    /**
     * Holds the position whose background was last applied. Starting at -1 makes the first valid
     * position always apply.
     */
    private var positionLast = -1

    /**
     * Two stacked image views take turns. The one at index 0 gets the new image and fades in, and
     * the other fades out.
     */
    private val backgroundList by lazy {
        arrayListOf(findViewById(R.id.iv_background1), findViewById<ImageView>(R.id.iv_background2))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.spoken_unit_list_activity)
        registerUpdateReceiver()

        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        findViewById<BetterRecyclerView>(R.id.recyclerView).addItemDecoration(spokenUnitItemDecoration)
        findViewById<BetterRecyclerView>(R.id.recyclerView).addOnScrollListener(onScrollListener)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        PagerSnapHelper().attachToRecyclerView(findViewById<BetterRecyclerView>(R.id.recyclerView))

        loadUnits(false, bookId)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(broadcastReceiver)
    }

    private fun registerUpdateReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(broadcastAction)
        // On API 33 and above, registering a receiver for non-system broadcasts takes an export
        // flag. RECEIVER_NOT_EXPORTED limits delivery to this app's own broadcasts.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        else registerReceiver(broadcastReceiver, intentFilter)
    }


    private fun checkCurrentPosition() {
        // Posting defers the read until the view's queued work, such as the layout after new data,
        // has run. Any exception is only printed.
        findViewById<BetterRecyclerView>(R.id.recyclerView).post {
            try {
                updateBackground(linearLayoutManager.findFirstVisibleItemPosition())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun updateBackground(position: Int) {
        val item = adapter.getItem(position)
        // The work is skipped when the position is unchanged or the adapter returns no item for
        // it.
        if (positionLast != position && item != null) {
            positionLast = position
            val img = item.imageUrl
            backgroundList.forEachIndexed { index, imageView ->
                if (index == 0) {
                    ImageLoader.loadBlurredFromFragmentActivity(this, img, imageView)
                    imageView.animate().alpha(1f).setDuration(800).start()
                } else {
                    imageView.animate().alpha(0f).setDuration(800).start()
                }
            }
            // After the swap, the view now showing the image sits at index 1. The next change then
            // loads into the hidden view and fades the shown one out, so they alternate.
            backgroundList.reverse()
        }
    }

    fun loadUnits(isUpdate: Boolean, bookId: Int) {
        val request = BookResultRequest(bookId.toString())
        // Both callbacks hide the loading indicator. bindLifecycle ties the request to this
        // activity.
        request.onSuccess { json, data, baseApi ->
            setLoadingVisible(false)
            if (data.isSuccess()) {
                baseApi.saveCache(json)
                data.data?.let { showUnits(it.units) }
            } else {
                ToastUtil.show(data.msg)
            }
        }.onError { e: Exception ->
            setLoadingVisible(false)
            ToastUtil.show(e.message)
        }.bindLifecycle(this).request()
        // The request is sent before the cache is read. On the first load, any cached units are
        // shown at once and the network result replaces them. A missing cache or a failed cache
        // read shows the loading indicator instead.
        if (isUpdate) {//刷新数据 显示Loading
            setLoadingVisible(true)
        } else {

            try {
                val result = request.readCache()?.data
                if (result != null) {
                    showUnits(result.units)
                } else {
                    setLoadingVisible(true)
                }
            } catch (e: Exception) {
                setLoadingVisible(true)
            }
        }
    }

    fun showUnits(data: List<UnitSentence>) {
        adapter?.setData(data)
        // If the first visible position equals positionLast, the background is left as it is.
        checkCurrentPosition()
    }
}
