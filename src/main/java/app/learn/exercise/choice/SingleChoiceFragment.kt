package app.learn.exercise.choice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import app.audio.play.AudioPlayUtil
import app.learn.question.ui.QuestionFragment
import app.school.request.ExerciseQuestion
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.learn.exercise.type.synthesize.SynthesizeQuestionView
import com.talraro.huixue.japan.ui.learn.exercise.type.synthesize.SynthesizeSelectView

/**
 * A question page: the question's text, picture and audio, then one view per answer (here an
 * option list taking one option). The other kinds change only the answer view.
 */
open class SingleChoiceFragment : QuestionFragment() {

    /**
     * Called once per answer, in order; seq is its 1-based position. Subclasses override only
     * this.
     */
    open fun createAnswerView(answer: ExerciseQuestion.Answer, seq: Int): View =
        SynthesizeSelectView(requireContext()).apply { setDetail(answer, true) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.learn_exercise_question_choice_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SynthesizeQuestionView>(R.id.questionView).setData(questionBean)
        // Answer views are added in the order of questionBean.answers, numbered from 1.
        questionBean.answers.forEachIndexed { index, answer ->
            view.findViewById<LinearLayout>(R.id.ll_answers).addView(createAnswerView(answer, index + 1))
        }
        // The last question's button finishes; every other one moves on.
        view.findViewById<Button>(R.id.btn_submit).text = if (isLast) "完成" else "下一题"
        view.findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // As on the other question pages, nothing happens until every answer is given.
            if (questionBean.answers.any { it.userAnswer.isEmpty() }) return@setOnClickListener
            // Correctness is an exact string match of the user's answer against the stored one.
            questionBean.answers.forEach { it.isCorrect = it.userAnswer == it.correctAnswer }
            nextQuestion()
        }
    }

    override fun onPause() {
        super.onPause()
        // Resets the shared audio player whenever this page is paused.
        AudioPlayUtil.resetPlayback()
    }
}
