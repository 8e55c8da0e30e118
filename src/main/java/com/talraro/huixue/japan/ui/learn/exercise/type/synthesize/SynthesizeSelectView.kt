/*
 * Shows one exercise question as a title plus one tappable row per choice, and writes the picks
 * into the question's userAnswer as a string of option labels. setDetail rebuilds the rows; each
 * row's click handler then re-walks every row to update styles and the answer. Each row's
 * selection is held in its view tag as a Boolean, and a row's label comes from its index in
 * ll_options.
 */
package com.talraro.huixue.japan.ui.learn.exercise.type.synthesize

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.learn.question.ui.OptionLabel
import app.school.request.ExerciseQuestion
import com.talraro.huixue.japan.R

class SynthesizeSelectView(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    init {
        inflate(context, R.layout.learn_exercise_synthesize_select_view, this)
    }

    fun setDetail(detail: ExerciseQuestion.Answer, isSingle: Boolean) {
        //设置标题
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = detail.content
        //设置选项
        val llOptions = findViewById<LinearLayout>(R.id.ll_options)
        // Clearing first lets the view be reused for another question without old rows or their
        // selection tags carrying over.
        llOptions.removeAllViews()
        detail.choices.forEach {
            val optionView = createOptionView(it, isSingle, detail)
            llOptions.addView(optionView)
        }
    }

    private fun createOptionView(
        option: ExerciseQuestion.Answer.ChoiceText,
        isSingle: Boolean,
        detail: ExerciseQuestion.Answer
    ): View {
        // ll_options is passed as parent only for layout params; attachToRoot is false because
        // setDetail adds the row itself.
        val optionView = LayoutInflater.from(context)
            .inflate(
                R.layout.learn_exercise_synthesize_select_option_view,
                findViewById<LinearLayout>(R.id.ll_options),
                false
            )

        val tvOptionText = optionView.findViewById<TextView>(R.id.tv_text)
        tvOptionText.text = option.text

        optionView.setOnClickListener {
            updateOptionSelection(optionView, isSingle, detail)
        }

        return optionView
    }

    private fun updateOptionSelection(
        selectedView: View,
        isSingle: Boolean,
        detail: ExerciseQuestion.Answer
    ) {
        // The answer is rebuilt from scratch on every click in row order, so selecting rows 2 then
        // 0 still yields labelOf(0) followed by labelOf(2).
        detail.userAnswer = ""
        for (i in 0 until findViewById<LinearLayout>(R.id.ll_options).childCount) {
            val childView = findViewById<LinearLayout>(R.id.ll_options).getChildAt(i)
            // 单选时只保留点击项，多选时切换点击项的选中状态
            if (isSingle) {
                childView.tag = childView == selectedView
            } else if (childView == selectedView) {
                // A row with no tag yet counts as unselected, so its first tap selects it.
                childView.tag = !(childView.tag as? Boolean ?: false)
            }
            val isSelected = childView.tag as? Boolean ?: false

            // 更新视图样式
            applySelectionStyle(childView, isSelected)

            // 更新选中答案
            if (isSelected) {
                detail.userAnswer = detail.userAnswer + OptionLabel.labelOf(i)
            }
        }
    }

    /**
     * Selected rows get the highlight color and fake bold, and unselected rows revert to the
     * default color and normal weight.
     */
    private fun applySelectionStyle(view: View, isSelect: Boolean) {
        val textView = view.findViewById<TextView>(R.id.tv_text)
        textView.setTextColor(if (isSelect) 0xFF00BFFF.toInt() else 0xFF333333.toInt())
        textView.paint.isFakeBoldText = isSelect
    }
}
