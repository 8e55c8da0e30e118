/*
 * Shows one choice blank as a numbered row. Tapping the row opens a list dialog of the answer's
 * choice texts. The picked position is stored as an option label in userAnswer, and the picked
 * text replaces the row's text.
 */
package com.talraro.huixue.japan.ui.learn.exercise.type.synthesize

import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import app.learn.question.ui.OptionLabel
import app.school.request.ExerciseQuestion
import com.talraro.huixue.japan.R

class SynthesizeSelectInputView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.learn_exercise_synthesize_select_input_view, this)
    }

    private fun showOptionDialog(detail: ExerciseQuestion.Answer) {
        val choiceTexts = mutableListOf<CharSequence>()
        // Texts are added in choice order, so the dialog position which matches the index in
        // choices.
        detail.choices.map {
            choiceTexts.add(it.text)
        }

        AlertDialog.Builder(context).setItems(choiceTexts.toTypedArray()) { dialog, which ->
            detail.userAnswer = OptionLabel.labelOf(which)
            findViewById<TextView>(R.id.tv_text).text = choiceTexts[which]
        }.show()
    }

    fun bind(detail: ExerciseQuestion.Answer, seq: Int) {
        // For example, seq 3 shows as "3.".
        findViewById<TextView>(R.id.tv_seq).text = seq.toString() + "."
        // The text is cleared on each bind so a reused row shows no earlier pick, but userAnswer
        // is not reset here.
        findViewById<TextView>(R.id.tv_text).text = ""

        // Each bind replaces the previous listener, so taps always open the dialog for the latest
        // detail.
        setOnClickListener {
            showOptionDialog(detail)
        }
    }
}
