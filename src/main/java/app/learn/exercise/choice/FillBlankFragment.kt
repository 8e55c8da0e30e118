/*
 * Reuses the choice page but gives each answer a text input. Submitting still needs every answer
 * filled in, and an answer counts as correct only if it equals correctAnswer exactly.
 */
package app.learn.exercise.choice

import android.view.View
import app.school.request.ExerciseQuestion
import com.talraro.huixue.japan.ui.learn.exercise.type.synthesize.SynthesizeInputView

/** A fill-in-the-blank question: each blank is typed in. */
class FillBlankFragment : SingleChoiceFragment() {
    override fun createAnswerView(answer: ExerciseQuestion.Answer, seq: Int): View =
        SynthesizeInputView(requireContext()).apply { setData(answer) }
}
