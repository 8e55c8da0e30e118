/*
 * Shows a unit's sentences as a horizontally paged list in which the learner records each
 * sentence, and tracks which ones are done. A finished recording goes from the adapter's
 * onRecordFinished to uploadRecording, which fills the sentence from the server's recognition
 * result. It then hands off to submitRecord, which sends the score and, on success, marks the item
 * done. The scroll listener keeps the "n/total" progress text in step with the first visible item.
 * If any item was marked done, onDestroy sends update broadcasts for the unit and home screens.
 */
package com.talraro.huixue.japan.ui.spoken.learn

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import com.talraro.huixue.japan.R
import app.learn.request.RepeatVoiceScoreRequest
import app.learn.request.SentenceUploadRequest
import app.lesson.model.RecognitionBean
import app.lesson.model.UnitSentence
import app.imageloader.ImageLoader
import app.util.ToastUtil
import app.ui.statusbar.StatusBarActivity
import app.fileutil.SoundPlayer
import app.fileutil.DensityUtil
import com.talraro.huixue.japan.common.view.BetterRecyclerView
import com.talraro.huixue.japan.module.spoken.learn.SpokenLearnAdapter
import com.talraro.huixue.japan.ui.spoken.home.SpokenHomeActivity
import com.talraro.huixue.japan.ui.spoken.test.SpokenTestLoadActivity
import com.talraro.huixue.japan.ui.spoken.unit.SpokenUnitActivity
import java.io.File
import java.io.Serializable

class LearnSpokenActivity : StatusBarActivity() {

    /**
     * The unchecked cast only holds when the activity is opened through start(), which stores the
     * list as a Serializable under this key. Any other launch path must put a List<UnitSentence>
     * here.
     */
    private val data: List<UnitSentence> by lazy {
        @Suppress("UNCHECKED_CAST")
        intent.getSerializableExtra(intent_list) as List<UnitSentence>
    }

    /**
     * Defaults to 0, and initData only scrolls for values above 0, so a missing extra opens at the
     * first sentence.
     */
    private val position: Int by lazy {
        intent.getIntExtra(intent_position, 0)
    }

    /**
     * Horizontal and not reversed; together with the PagerSnapHelper in onCreate, this makes one
     * sentence behave like one page.
     */
    private val linearLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
    }

    /**
     * Both callbacks route adapter events back to this activity. The test is launched with
     * requestCode_close so that onActivityResult can close this page when the test returns
     * RESULT_OK.
     */
    private val adapter: SpokenLearnAdapter by lazy {
        object : SpokenLearnAdapter(this) {
            override fun onStartTest(bean: UnitSentence) {
                SpokenTestLoadActivity.start(
                    this@LearnSpokenActivity,
                    bean.bookId,
                    bean.unitId,
                    bean.unitPicture,
                    requestCode_close
                )
            }

            override fun onRecordFinished(item: SpokenLearnAdapter.Item, fileWav: File) {
                uploadRecording(item, fileWav)
            }

        }
    }

    private val spokenLearnItemDecoration: RecyclerView.ItemDecoration by lazy {
        object : RecyclerView.ItemDecoration() {
            /**
             * 8dp converted to pixels once, when the decoration is first created.
             */
            private val padding = DensityUtil.dp2px(this@LearnSpokenActivity, 8f)

            // 只在第一项左侧和最后一项右侧留出边距
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.left = if (parent.getChildAdapterPosition(view) == 0) padding else 0
                // With five items, only position 4 gets right padding. A single item matches both
                // checks, so it gets padding on both sides.
                outRect.right = if (parent.getChildAdapterPosition(view) == adapter.itemCount - 1) padding else 0
                outRect.top = 0
                outRect.bottom = 0
            }
        }
    }
    /**
     * Set by markItemDone and read only in onDestroy.
     */
    private var isNeedUpdateUnit = false
    private val onScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {

        // Starts at -1 so that the first scroll event that finds index 0 still counts as a change
        // and updates the progress.
        private var lastPosition: Int = -1

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Any playing audio stops once a swipe settles, so sound from the previous page does
            // not carry over.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                SoundPlayer.stopAll()
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Returns -1 while the list has no laid-out children, and that case is skipped.
            val index = linearLayoutManager.findFirstVisibleItemPosition()
            if (index == -1) {
                return
            }
            if (lastPosition != index) {
                lastPosition = index
                // Converts the 0-based index to the 1-based value shown. For example, index 2
                // shows "3/total". Updates happen only when the index changes, not on every pixel
                // of scrolling.
                updateProgress(index + 1)
            }
        }
    }

    /**
     * This is the second step after uploadRecording succeeds. The score sent here is the one
     * uploadRecording copied from matchPercent.
     */
    private fun submitRecord(
        item: SpokenLearnAdapter.Item,
        bean: RecognitionBean,
        fileWav: File
    ) {
        // Both callbacks hide the loading view again, whatever the outcome.
        setLoadingVisible(true)
        RepeatVoiceScoreRequest(
            bean.learnId.toString(),
            bean.repeatVoiceURL,
            item.sentence.score.toString(),
        )
            .onSuccess { _, data, _ ->
                setLoadingVisible(false)
                // The recording file is kept until the server accepts the score. Any exception
                // from delete is ignored, so markItemDone still runs.
                if (data.isSuccess) {
                    try {
                        fileWav.delete()
                    } catch (e: Exception) {

                    }
                    markItemDone(item.sentence)
                } else {
                    ToastUtil.show(data.message)
                }
            }
            .onFailure { throwable ->
                setLoadingVisible(false)
                ToastUtil.show(throwable.message)
            }
            .withActivity(this@LearnSpokenActivity)
            .executeGet()


    }


    private fun loadBackground() {
        // With an empty list no background is loaded. Otherwise the first sentence's unitPicture
        // serves as the backdrop for the whole page.
        if (data.isNotEmpty()) {
            ImageLoader.loadBlurredFromFragmentActivity(
                this,
                data[0].unitPicture,
                findViewById<ImageView>(R.id.iv_background)
            )
            // Starts fully transparent and fades in over 800 ms.
            findViewById<ImageView>(R.id.iv_background).alpha = 0f
            findViewById<ImageView>(R.id.iv_background).animate()
                .alpha(1f)
                .setDuration(800)
                .start()
        }
    }

    /**
     * 描述：更新进度
     * [index] 当前位置
     */
    private fun updateProgress(index: Int) {
        val total = adapter.itemCount
        // The shown index is capped at total. For example, index 7 with a total of 5 gives "5/5",
        // and an empty adapter gives "-/-".
        val progress = when {
            total <= 0 -> "-/-"
            else -> "${if (index > total) total else index}/$total"
        }
        findViewById<TextView>(R.id.tv_progress).text = progress
    }

    private fun initData() {
        adapter.setData(data)
        // Each post waits for a layout pass. The first lets scrollToPosition work on a measured
        // list, and the second applies adapter.getScrollOffset() after that jump has been laid
        // out.
        if (position > 0) {
            findViewById<BetterRecyclerView>(R.id.recyclerView).post {
                findViewById<BetterRecyclerView>(R.id.recyclerView).scrollToPosition(position)
                findViewById<BetterRecyclerView>(R.id.recyclerView).post {
                    findViewById<BetterRecyclerView>(R.id.recyclerView).scrollBy(
                        adapter.getScrollOffset(),
                        0
                    )
                }
            }
        }
        loadBackground()
        // Set to 1 straight away, before any scroll events arrive from the listener.
        updateProgress(1)
    }

    fun markItemDone(sentence: UnitSentence) {
        // indexOf relies on UnitSentence equality. When findViewHolder returns null, the safe call
        // skips the view update, but the flag below is still set.
        val index = data.indexOf(sentence)
        adapter.findViewHolder(findViewById<BetterRecyclerView>(R.id.recyclerView), index)?.apply {
            setFinished(true)
        }
        isNeedUpdateUnit = true
    }

    fun uploadRecording(
        item: SpokenLearnAdapter.Item,
        file: File
    ) {
        setLoadingVisible(true)
        SentenceUploadRequest(
            item.sentence.bookId.toString(),
            item.sentence.sentenceId.toString(),
            file,
        )
            .onSuccess { _, data, _ ->
                setLoadingVisible(false)
                if (data.isSuccess) {
                    // If the response carries no data, nothing more happens. The loading view is
                    // already hidden and submitRecord is not called.
                    data.data?.apply {
                        item.sentence.audioParsing = audioParsing
                        item.sentence.repeatVoiceURL = repeatVoiceURL
                        // The score is computed locally from the newly filled audioParsing, so the
                        // two lines above must run first.
                        item.sentence.score = item.sentence.getMatchPercent()
                        item.setText(item.sentence.getHighlightedSentence())
                        submitRecord(item, this, file)
                    }
                } else {
                    ToastUtil.show(data.message)
                }
            }
            .onFailure { throwable ->
                setLoadingVisible(false)
                ToastUtil.show(throwable.message)
            }
            .withActivity(this@LearnSpokenActivity)
            .executePost()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 测试页返回成功时一并关闭当前页
        if (requestCode == requestCode_close && resultCode == RESULT_OK) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.spoken_learn_activity)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }
        // The layout manager, the adapter, the padding decoration and the progress listener all
        // attach to the same list view.
        findViewById<BetterRecyclerView>(R.id.recyclerView).apply {
            layoutManager = linearLayoutManager
            adapter = this@LearnSpokenActivity.adapter
            addItemDecoration(spokenLearnItemDecoration)
            addOnScrollListener(onScrollListener)
        }
        // Snaps a fling to exactly one item, which matches the one-sentence-per-page layout.
        PagerSnapHelper().attachToRecyclerView(findViewById<BetterRecyclerView>(R.id.recyclerView))
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Broadcasts are sent only if at least one recording was submitted successfully during
        // this visit.
        if (isNeedUpdateUnit) {
            SpokenUnitActivity.sendUpdateBroadcast()
            SpokenHomeActivity.sendUpdateBroadcast()
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops playback when the page is no longer visible, for example when the test screen or
        // another app comes to the front.
        SoundPlayer.stopAll()
    }

    companion object {
        private const val intent_list = "intent_list"
        private const val intent_position = "intent_position"
        /**
         * Used only for the test launch, so that onActivityResult can tell its result apart.
         */
        private const val requestCode_close = 1000

        fun start(context: Context, list: List<UnitSentence>, position: Int) {
            val intent = Intent(context, LearnSpokenActivity::class.java)
            // The cast throws if the list's runtime class is not Serializable. An ArrayList
            // passes, which is what lets the data property read it back.
            intent.putExtra(intent_list, list as Serializable)
            intent.putExtra(intent_position, position)
            context.startActivity(intent)
        }
    }

}
