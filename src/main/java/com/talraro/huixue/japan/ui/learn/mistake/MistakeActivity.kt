/*
 * Shows the user's list of wrong answers, fetched by ErrorTestRequest with the current sort key
 * and type filter and handed to a MistakeAdapter. Two buttons share one click listener that opens
 * a dialog of labels taken from sortMap or typeMap. The chosen index is mapped back to a key by
 * insertion order, and then both button labels are refreshed and the list is reloaded. Each item
 * except the last is separated by a drawn gap.
 */
package com.talraro.huixue.japan.ui.learn.mistake

import android.app.AlertDialog
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.learn.question.ui.MistakeAdapter
import app.api.BaseData as ApiResponse
import app.school.request.ErrorTestRequest
import com.study.app.main.school.request.model.AnswerListData
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import app.fileutil.DensityUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.TitleBarView

class MistakeActivity: StatusBarActivity() {

    private val adapter = MistakeAdapter()

    /**
     * Insertion order matters: the dialog index is turned back into a key by position, and the
     * first entry is the default sort.
     */
    private val sortMap = linkedMapOf(
        ErrorTestRequest.sort_sign to "按重点标记排序",
        ErrorTestRequest.sort_new to "按最新排序"
    )

    /**
     * Keys are the type codes sent to the request, not dialog indexes. For example, picking the
     * third label (index 2) selects key 3.
     */
    private val typeMap = linkedMapOf(
        0 to "全部错题",
        2 to "单词错题",
        3 to "听力错题",
        4 to "综合错题"
    )

    /**
     * Both lookups always hit, because sort and type only ever hold keys taken from these maps.
     */
    private fun updateFilterText(){
        findViewById<TextView>(R.id.btn_sort).text = sortMap[sort]
        findViewById<TextView>(R.id.btn_type).text = typeMap[type]
    }

    /**
     * Every outcome hides the loading indicator. A server-side failure shows its message. A null
     * data body leaves the current list as it is.
     */
    private fun loadMistakes() {
        setLoadingVisible(visible = true)
        ErrorTestRequest(sort, type)
            .onSuccess { _, bean: ApiResponse<AnswerListData>, _ ->
                setLoadingVisible(visible = false)
                if (bean.isSuccess) {
                    bean.data?.let {
                        adapter.setList(it.questions)
                        // The scroll is posted so it runs after the new list has been handed to
                        // the RecyclerView, which resets the view to the top for each new filter.
                        findViewById<RecyclerView>(R.id.recyclerView).post {
                            findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
                        }
                    }
                } else {
                    ToastUtil.show(bean.message)
                }
            }
            .onFailure { e ->
                setLoadingVisible(visible = false)
                ToastUtil.show(e.message)
            }
            .withActivity(this)
            .executeGet()
    }

    /**
     * These are initialised at construction, before onCreate, so updateFilterText and loadMistakes
     * there see the first keys.
     */
    private var sort: String = sortMap.keys.first()

    private var type: Int = typeMap.keys.first()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_mistake_activity)
        findViewById<TitleBarView>(R.id.titleBarView).setTitle("我的错题")

        updateFilterText()
        val onClickListener = object : View.OnClickListener{
            override fun onClick(v: View) {
                val items = ArrayList<String>()
                // One listener serves both buttons, so the clicked view is matched against each
                // button to pick the label set.
                when(v){
                    findViewById<TextView>(R.id.btn_sort) -> items.addAll(sortMap.values)
                    findViewById<TextView>(R.id.btn_type) -> items.addAll(typeMap.values)
                }
                AlertDialog.Builder(this@MistakeActivity)
                    .setItems(items.toTypedArray()) { _, index ->
                        when(v){
                            // The map's keys are copied into a list so the dialog index can select
                            // the key at the same position.
                            findViewById<TextView>(R.id.btn_sort) -> sort = sortMap.keys.toMutableList()[index]
                            findViewById<TextView>(R.id.btn_type) -> type = typeMap.keys.toMutableList()[index]
                        }
                        updateFilterText()
                        // Any choice reloads, even when it repeats the current selection.
                        loadMistakes()
                    }
                    .show()
            }
        }
        findViewById<TextView>(R.id.btn_sort).setOnClickListener(onClickListener)
        findViewById<TextView>(R.id.btn_type).setOnClickListener(onClickListener)

        with(findViewById<RecyclerView>(R.id.recyclerView)){
            addItemDecoration(itemDecoration)
            layoutManager = LinearLayoutManager(this@MistakeActivity, RecyclerView.VERTICAL, false)
            // The activity's adapter must be named explicitly, because inside with(...) a bare
            // adapter refers to the RecyclerView's own property.
            adapter = this@MistakeActivity.adapter
        }
        loadMistakes()
    }

    // Draws a divider below every item except the last one.
    private val itemDecoration = object : RecyclerView.ItemDecoration(){

        // The dp-to-px conversion waits until the first layout pass instead of running while the
        // activity is still being constructed.
        private val height by lazy {
            DensityUtil.dp2px(this@MistakeActivity, 8f)
        }

        private val paint = Paint().apply {
            color = 0xfff4f4f4.toInt()
        }

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // The rect is cleared first so a recycled view that is now the last item loses its old
            // bottom offset.
            outRect.set(0, 0, 0, 0)
            val holderIndex = parent.getChildAdapterPosition(view)
            // With 5 items, positions 0–3 get the bottom gap and position 4 gets none.
            if (holderIndex < adapter.itemCount - 1) {
                outRect.bottom = dividerHeight()
            }
        }

        override fun onDraw(
            canvas: Canvas,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.onDraw(canvas, parent, state)
            for (index in 0 until parent.childCount) {
                val child = parent.getChildAt(index)
                val holderIndex = parent.getChildAdapterPosition(child)
                if (holderIndex < adapter.itemCount - 1) {
                    // This fills exactly the gap reserved in getItemOffsets, from the child's
                    // bottom down by the divider height across the full width.
                    canvas.drawRect(
                        0f,
                        child.bottom.toFloat(),
                        parent.width.toFloat(),
                        child.bottom.toFloat() + dividerHeight(),
                        paint
                    )
                }
            }
        }

        private fun dividerHeight(): Int {
            return height
        }
    }
}
