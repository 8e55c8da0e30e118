package app.learn.exercise.choice

import android.view.View
import app.school.request.ExerciseQuestion
import com.talraro.huixue.japan.ui.learn.exercise.type.synthesize.SynthesizeSelectView

/** A multiple-choice question: each answer takes any number of options. */
class MultiChoiceFragment : SingleChoiceFragment() {
    /**
     * Same view as the single-choice page, but built with false where that page passes true.
     */
    override fun createAnswerView(answer: ExerciseQuestion.Answer, seq: Int): View =
        SynthesizeSelectView(requireContext()).apply { setDetail(answer, false) }
}
