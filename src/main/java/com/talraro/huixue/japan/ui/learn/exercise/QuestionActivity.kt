/*
 * Runs one paper's quiz. launch fetches the question list and starts this screen with the list,
 * the paper id and the type in the intent extras. The screen walks the list with an index, putting
 * one QuestionFragment at a time into the container and skipping questions for which none is made.
 * Once the index passes the end, every answer held in the question list is sent back with the
 * accuracy request type, and the grade screen opens with the result.
 */
package com.talraro.huixue.japan.ui.learn.exercise

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.carousel.LoadingDialog
import app.learn.question.ui.QuestionFragment
import app.school.request.AnswerListRequest
import app.school.request.ExerciseQuestion
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.TitleBarView

/** The quiz of one paper: its questions one at a time, then the answers are submitted and graded. */
class QuestionActivity : StatusBarActivity() {

    companion object {
        private const val INTENT_PAPER_ID = "intent_paperId"
        private const val INTENT_TYPE = "intent_type"
        private const val INTENT_QUESTION_LIST = "intent_questionBeanList"

        /** Loads the paper's questions, opens the quiz on them, then calls [onLaunched]. */
        fun launch(context: Context, paperId: Int, type: Int, onLaunched: () -> Unit) {
            val dialog = LoadingDialog(context)
            dialog.show()
            // type_list asks for the paper's questions, and the section id is 0 here.
            val parameter = AnswerListRequest.AnswerListParams(type, paperId, 0, AnswerListRequest.AnswerListParams.type_list, false)
            AnswerListRequest(parameter)
                .onSuccess { _, response, _ ->
                    dialog.dismiss()
                    if (response.isSuccess) {
                        // A successful response without data dismisses the dialog and does nothing
                        // else: no screen opens and onLaunched is not called.
                        response.data?.let {
                            context.startActivity(
                                Intent(context, QuestionActivity::class.java)
                                    .putExtra(INTENT_PAPER_ID, paperId)
                                    .putExtra(INTENT_TYPE, type)
                                    .putExtra(INTENT_QUESTION_LIST, it.questions)
                            )
                            onLaunched()
                        }
                    } else {
                        ToastUtil.show(response.message)
                    }
                }
                .onFailure(ErrorHandler(dialog))
                .executePost()
        }
    }

    private val paperId by lazy { intent.getIntExtra(INTENT_PAPER_ID, 0) }
    private val type by lazy { intent.getIntExtra(INTENT_TYPE, 0) }
    /**
     * This must be the list that launch put under INTENT_QUESTION_LIST. If the extra is missing,
     * the cast throws.
     */
    private val questionBeanList by lazy {
        intent.getSerializableExtra(INTENT_QUESTION_LIST) as ArrayList<ExerciseQuestion>
    }
    /**
     * Starts before the first question so that the first showNextQuestion call moves it to 0.
     */
    private var index = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_exercise_question_activity)
        findViewById<TitleBarView>(R.id.titleBarView).setTitle("练习")
        showNextQuestion()
    }

    fun showNextQuestion() {
        // Each call moves one step. Past the last question it submits instead of showing.
        index++
        if (index >= questionBeanList.size) return submitAnswers()
        // A kind no page is written for is left out.
        val fragment = QuestionFragment.newInstance(questionBeanList, questionBeanList[index], index == questionBeanList.size - 1)
            ?: return showNextQuestion()
        // E.g. with three questions and no page for the second, the calls show 1/3, skip index 1,
        // then show 3/3.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
        // Counts from 1 over the whole list, skipped questions included.
        findViewById<TextView>(R.id.tv_progress).text = "${index + 1}/${questionBeanList.size}"
    }

    private fun submitAnswers() {
        setLoadingVisible(true)
        val parameter = AnswerListRequest.AnswerListParams(type, paperId, 0, AnswerListRequest.AnswerListParams.type_accuracy, false)
        questionBeanList.forEach { question ->
            question.answers.forEach { parameter.addDetail(AnswerListRequest.AnswerListParams.AnswerDetail(it.id, it.userAnswer)) }
        }
        AnswerListRequest(parameter)
            .onSuccess { _, response, _ ->
                setLoadingVisible(false)
                if (response.isSuccess) {
                    response.data?.let {
                        // The grade screen gets the same parameter object with its answer details.
                        // This screen then finishes, so back does not return to the quiz.
                        QuestionGradeActivity.launch(this, it.accuracy, parameter)
                        finish()
                    }
                } else {
                    ToastUtil.show(response.message)
                }
            }
            .onFailure {
                setLoadingVisible(false)
                ToastUtil.show(it.message)
            }
            .withActivity(this)
            .executePost()
    }
}
