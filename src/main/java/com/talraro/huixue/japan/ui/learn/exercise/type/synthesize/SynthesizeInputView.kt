/*
 * Shows one answer's prompt above a free-text field, and copies the typed text into that answer's
 * userAnswer while the user edits. Typing is captured only after setData has attached its watcher.
 */
package com.talraro.huixue.japan.ui.learn.exercise.type.synthesize

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import app.school.request.ExerciseQuestion
import com.talraro.huixue.japan.R

class SynthesizeInputView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.learn_exercise_synthesize_input_view, this)
    }

    fun setData(detail: ExerciseQuestion.Answer) {
        findViewById<TextView>(R.id.tv_title).text = detail.content
        // The field is cleared before the watcher is attached, so this reset does not write an
        // empty answer into detail.
        findViewById<EditText>(R.id.et_text).setText("")
        findViewById<EditText>(R.id.et_text).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit and overwrites the stored answer with the whole trimmed
                // field, so typing "  abc " stores "abc".
                detail.userAnswer = findViewById<EditText>(R.id.et_text).text.toString().trim()
            }
        })
    }
}
