/*
 * Shows a vertical, scrollable list of answered exercise questions with an 8dp grey gap between
 * rows. start() fetches the list through a POST request behind a loading dialog and opens the
 * activity with the questions in an intent extra. onCreate reads that extra lazily and hands it to
 * the adapter. Audio playback is reset whenever the screen pauses.
 */
package com.talraro.huixue.japan.ui.learn.exercise

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talraro.huixue.japan.R
import app.school.request.AnswerListRequest
import app.school.request.ExerciseQuestion
import com.talraro.huixue.japan.common.view.TitleBarView
import app.audio.play.AudioPlayUtil
import app.util.ToastUtil
import app.carousel.LoadingDialog
import app.ui.statusbar.StatusBarActivity
import app.fileutil.DensityUtil
import com.talraro.huixue.japan.module.learn.question.QuestionResultAdapter

class QuestionResultDetailActivity : StatusBarActivity() {

    /**
     * This is lazy because the intent is only available after the activity is created. The extra
     * must hold an ArrayList of questions, and start() puts it there under this key.
     */
    private val questionBeanList by lazy {
        intent?.getSerializableExtra(EXTRA_QUESTION_BEAN_LIST) as ArrayList<ExerciseQuestion>
    }

    private val adapter = QuestionResultAdapter()

    // Draws an 8dp divider below every item except the last one
    private val itemDecoration: RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {
        // This is deferred until the first offset or draw call, because the activity's resources
        // cannot be used while its fields are still being initialized.
        private val px8 by lazy { DensityUtil.dp2px(this@QuestionResultDetailActivity, 8f) }
        private val paint = Paint().also {
            it.color = 0xfff4f4f4.toInt()
        }

        // All four sides are zeroed first, then only the bottom gets a gap. With 3 items,
        // positions 0 and 1 get px8 below them and position 2 gets 0. With no items the limit is
        // -1, so no row gets a gap.
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.top = 0
            outRect.bottom = 0
            outRect.left = 0
            outRect.right = 0
            val position = parent.getChildAdapterPosition(view)
            if (position < adapter.itemCount - 1) {
                outRect.bottom = px8
            }
        }

        // This fills the same strip that getItemOffsets reserves, from child.bottom down px8,
        // across the full parent width, so the gap shows the paint colour.
        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(c, parent, state)

            val childCount = parent.childCount
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                val adapterPosition = parent.getChildAdapterPosition(child)
                if (adapterPosition < adapter.itemCount - 1) {
                    c.drawRect(0f, child.bottom.toFloat(), parent.width.toFloat(),
                        child.bottom.toFloat() + px8, paint)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_exercise_question_result_detail_activity)
        findViewById<TitleBarView>(R.id.titleBarView).setTitle("详情")
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@QuestionResultDetailActivity, RecyclerView.VERTICAL, false)
            adapter = this@QuestionResultDetailActivity.adapter
        }
        // The list is passed to the adapter only after it is attached to the RecyclerView.
        adapter.setData(this.questionBeanList)
    }

    override fun onPause() {
        super.onPause()
        AudioPlayUtil.resetPlayback()
    }

    companion object {
        private const val EXTRA_QUESTION_BEAN_LIST = "intent_questionBeanList"
        fun start(context: Context, parameter: AnswerListRequest.AnswerListParams) {
            // This mutates the caller's params object before the request is sent.
            parameter.searchType = AnswerListRequest.AnswerListParams.type_list
            LoadingDialog(context).apply {
                show()
                AnswerListRequest(parameter)
                    .onSuccess { _, response, _ ->
                        dismiss()
                        if (response.isSuccess) {
                            // When data is null, the dialog closes with no navigation and no
                            // message.
                            response.data?.let {
                                context.startActivity(
                                    Intent(context, QuestionResultDetailActivity::class.java)
                                        .putExtra(
                                            EXTRA_QUESTION_BEAN_LIST,
                                            it.questions
                                        )
                                )
                            }
                        } else {
                            ToastUtil.showToast(response.message)
                        }
                    }
                    .onFailure { e ->
                        dismiss()
                        // The dialog is dismissed on both the success path and the failure path,
                        // so it never stays open.
                        ToastUtil.showToast(e.message)
                    }
                    .executePost()
            }
        }
    }
}
