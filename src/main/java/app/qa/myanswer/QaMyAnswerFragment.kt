/*
 * Shows a vertical list of Moment items fetched by AnswerListRequest, with a 1px divider under
 * every row but the last. loadAnswers starts the network request and then reads the cached
 * response. A cached list is shown at once and no loading dialog appears. Without one, the loading
 * dialog stays up until a callback hides it. A successful response is saved to the cache and
 * handed to the adapter.
 */
package app.qa.myanswer

import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.BaseData
import app.dongtai.request.AnswerListRequest
import app.moment.model.Moment
import app.ui.statusbar.BaseFragment
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import kotlinx.android.synthetic.main.qa_my_answer_fragment.*

class QaMyAnswerFragment: BaseFragment() {

    // The decoration below reads this adapter's itemCount at each call, so the dividers follow the
    // current list size.
    private val adapter = AnswerAdapter()
    // A row reserves a 1px bottom gap only if its adapter position is below itemCount - 1. For
    // example, with itemCount = 5, rows 0–3 get the gap and row 4 does not.
    private val itemDecoration = object: RecyclerView.ItemDecoration() {

        private val dividerPaint: DividerPaint = DividerPaint()

        override fun getItemOffsets(outRect: Rect, view: View, rv: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, rv, state)
            outRect.left = 0
            outRect.right = 0
            outRect.top = 0
            outRect.bottom = 0
            val pos = rv.getChildAdapterPosition(view)
            if (pos < adapter.itemCount - 1) {
                outRect.bottom = 1
            }
        }

        override fun onDraw(c: Canvas, rv: RecyclerView, state: RecyclerView.State) {
            super.onDraw(c, rv, state)
            // Each row except the last gets a rect spanning the full RecyclerView width from its
            // bottom edge down 1px, e.g. bottom 200 fills y 200 to 201. This fills the gap that
            // getItemOffsets reserved. The same itemCount - 1 test is used in both places, so
            // offsets and drawing agree.
            for (i in 0 until rv.childCount) {
                val view = rv.getChildAt(i)
                val pos = rv.getChildAdapterPosition(view)
                if (pos >= adapter.itemCount - 1) {
                    continue
                }
                c?.drawRect(0f, view.bottom.toFloat(),
                    rv.width.toFloat(), view.bottom.toFloat() + 1,
                    dividerPaint)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Decoration, layout manager and adapter are attached before loadAnswers, because the
        // cache path can call setAnswers right away.
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
        loadAnswers()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.qa_my_answer_fragment, container, false)
    }

    private fun loadAnswers() {
        // Both callbacks hide the loading dialog whether or not the cache path showed it. Both the
        // network path and the cache path below feed adapter.setAnswers.
        AnswerListRequest().onSuccess { json, data, baseApi ->
            setLoadingDialogVisible(false)
            if (data.isSuccess()) {
                // Only successful responses are cached, so readCache below sees the last good
                // list.
                baseApi.saveToCache(json)
                data.getData()?.let {
                    adapter.setAnswers(it)
                }
            } else {
                ToastUtil.show(data.getMessage())
            }
        }.onFailure {
            setLoadingDialogVisible(false)
            ToastUtil.show(it.message)
        }
                .withFragment(this)
                .executePost()
        // If cached data exists, it is shown and the method returns before the loading dialog. If
        // reading the cache throws, the error is printed and no loading dialog is shown.
        try {
            val cachedData: BaseData<List<Moment>>? = AnswerListRequest().readCache()
            cachedData?.getData()?.let {
                adapter.setAnswers(it)
                return
            }
            setLoadingDialogVisible(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
