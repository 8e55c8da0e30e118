package app.learn.exercise.listening

import android.view.View
import app.learn.exercise.choice.SingleChoiceFragment
import app.school.request.ExerciseQuestion
import com.talraro.huixue.japan.ui.learn.exercise.type.synthesize.SynthesizeSelectInputView

/** A listening question: the clip, then numbered answers, each picked from its options in a dialog. */
class ListeningFragment : SingleChoiceFragment() {
    /**
     * Passes seq, the answer's 1-based position, so each answer shows its number.
     */
    override fun createAnswerView(answer: ExerciseQuestion.Answer, seq: Int): View =
        SynthesizeSelectInputView(requireContext()).apply { bind(answer, seq) }
}
