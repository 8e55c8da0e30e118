/*
 * Runs a head-to-head quiz. start packs the type, section and paper ids, the question list and the
 * opponent into an Intent, and the lazy properties read them back, falling back to 0, an empty
 * list or a new OpponentBean. onCreate binds the head view and calls showCurrentQuestion, which
 * shows the first question of a handled kind that still has an empty answer. When none is left,
 * submitAnswers posts the answers and, on a successful reply with a payload, opens the grade
 * screen with both scores and closes. Calling finish only asks for confirmation; super.finish is
 * what really closes.
 */
package com.talraro.huixue.japan.ui.learn.exercise.pk

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.learn.question.ui.QuestionFragment
import app.learn.question.ui.ScoreCalculator
import app.school.request.AnswerListRequest
import app.school.request.ExerciseQuestion
import app.school.request.bean.OpponentBean
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.LineProgress

class QuestionPKActivity : StatusBarActivity() {

    companion object {

        /**
         * These keys are shared by start and the lazy readers below, so a key changed on one side
         * only makes the reader fall back to its default.
         */
        private const val TYPE_EXTRA_KEY = "intent_type"
        private const val SECTION_ID_EXTRA_KEY = "intent_sectionId"
        private const val PAPER_ID_EXTRA_KEY = "intent_paperId"
        private const val QUESTION_LIST_EXTRA_KEY = "intent_questionBeanList"
        private const val OPPONENT_EXTRA_KEY = "intent_opponentBean"

        // 开始PK答题
        fun start(
            context: Context,
            type: Int,
            sectionId: Int,
            paperId: Int,
            questionBeanList: ArrayList<ExerciseQuestion>,
            opponentBean: OpponentBean
        ) {
            Intent(context, QuestionPKActivity::class.java).apply {
                putExtra(TYPE_EXTRA_KEY, type) // 类型
                putExtra(SECTION_ID_EXTRA_KEY, sectionId) // 章节id
                putExtra(PAPER_ID_EXTRA_KEY, paperId) // 试卷id
                putExtra(QUESTION_LIST_EXTRA_KEY, questionBeanList) // 题列表
                putExtra(OPPONENT_EXTRA_KEY, opponentBean) // 对手
            }.also { context.startActivity(it) }
        }
    }

    /**
     * Read once on first use; a missing extra gives 0, and that 0 is sent as-is in the submit
     * request.
     */
    private val type by lazy {
        intent?.getIntExtra(TYPE_EXTRA_KEY, 0) ?: 0
    }

    private val sectionId by lazy {
        intent?.getIntExtra(SECTION_ID_EXTRA_KEY, 0) ?: 0
    }

    private val paperId by lazy {
        intent?.getIntExtra(PAPER_ID_EXTRA_KEY, 0) ?: 0
    }

    private val questionBeanList by lazy {
        val list = intent?.getSerializableExtra(QUESTION_LIST_EXTRA_KEY) as? ArrayList<ExerciseQuestion>
            ?: arrayListOf()
        // 这类题的答案直接取自题目本身
        list.forEach { questionBean ->
            if (questionBean.kind() == ExerciseQuestion.KIND.givenAnswer()) {
                // Each givenAnswer question gets a single answer holding its preset, so a
                // non-empty preset counts as answered in showCurrentQuestion and is still sent by
                // submitAnswers.
                questionBean.replaceAnswers(
                    arrayListOf(
                        ExerciseQuestion.Answer().apply {
                            userAnswer = questionBean.presetAnswer()
                        }
                    )
                )
            }
        }
        // The rewrite runs only on first access, so every later read sees the same adjusted list.
        list
    }

    private val opponentBean by lazy {
        intent?.getSerializableExtra(OPPONENT_EXTRA_KEY) as? OpponentBean ?: OpponentBean()
    }

    /**
     * The positive button calls super.finish(), which skips the overridden finish so this dialog
     * is not shown again; the negative button only dismisses.
     */
    private val finishDialog by lazy {
        AlertDialog.Builder(this)
            .setMessage("是否退出？")
            .setPositiveButton("退出") { _, _ ->
                super.finish()
            }
            .setNegativeButton("取消", null)
            .create()
    }

    private fun submitAnswers() {
        // Loading is turned off again in both the success and the failure callback.
        setLoadingVisible(true)
        val answerList =
            AnswerListRequest.AnswerListParams(type, paperId, sectionId, AnswerListRequest.AnswerListParams.type_accuracy, true)
        // Only the seven listed kinds are sent, and other kinds add no details; a question with
        // three answers adds three details in list order.
        questionBeanList.forEach { questionBean ->
            if (questionBean.kind() == ExerciseQuestion.KIND.singleChoice() ||
                questionBean.kind() == ExerciseQuestion.KIND.multipleChoice() ||
                questionBean.kind() == ExerciseQuestion.KIND.trueOrFalse() ||
                questionBean.kind() == ExerciseQuestion.KIND.fillInBlank() ||
                questionBean.kind() == ExerciseQuestion.KIND.matching() ||
                questionBean.kind() == ExerciseQuestion.KIND.givenAnswer() ||
                questionBean.kind() == ExerciseQuestion.KIND.ordering()
            ) {
                questionBean.answers().forEach { answer ->
                    answerList.addDetail(
                        AnswerListRequest.AnswerListParams.AnswerDetail(
                            answer.id(),
                            answer.userAnswer,
                        )
                    )
                }
            }
        }
            // The opponent's score is computed locally before the request, from the current answers
            // and the opponent's results, and is passed to the grade screen with this user's own.
            val opponentScore =
                ScoreCalculator.calcAverageTestScore(questionBeanList, opponentBean.questions)

        AnswerListRequest(answerList)
            .onSuccess { _, data, _ ->
                setLoadingVisible(false)
                if (data.succeeded()) {
                    // A succeeded reply with a null payload turns loading off but neither
                    // navigates nor shows a message.
                    data.payload()?.let {
                        // This user's own score is computed here, after the reply, while the
                        // opponent's was computed before the request.
                        QuestionPKGradeActivity.start(
                            this@QuestionPKActivity,
                            ScoreCalculator.calcAverageScore(questionBeanList),
                            opponentScore,
                            paperId,
                            questionBeanList,
                            opponentBean
                        )
                        // super.finish() closes without the confirmation dialog.
                        super.finish()
                    }
                } else {
                    ToastUtil.show(data.message())
                }
            }
            .onFailure { e ->
                setLoadingVisible(false)
                ToastUtil.show(e.message)
            }
            .executePost()
    }

    /**
     * Each call rescans the list from the start, so answered questions are skipped without any
     * stored position.
     */
    fun showCurrentQuestion() {
        findViewById<PKHeadView>(R.id.pkHeadView).refresh()
        for (questionBean in questionBeanList) {
            // A question still needs answering if its kind is one this screen submits and any of
            // its answers is empty. The first such question in list order is shown; when none is
            // left, answers are submitted.
            if (questionBean.kind() in
                arrayOf(
                    ExerciseQuestion.KIND.singleChoice(),
                    ExerciseQuestion.KIND.multipleChoice(),
                    ExerciseQuestion.KIND.trueOrFalse(),
                    ExerciseQuestion.KIND.fillInBlank(),
                    ExerciseQuestion.KIND.matching(),
                    ExerciseQuestion.KIND.givenAnswer(),
                    ExerciseQuestion.KIND.ordering()
                ) &&
                questionBean.answers().any { it.userAnswer.isEmpty() }
            ) {
                // For example, the third of five questions gives progressIndex 3, a bar at 0.6,
                // the text "3/5" and isLastQuestion false; the fifth gives 5 >= 5, so true.
                val progressIndex = questionBeanList.indexOf(questionBean) + 1
                val progressTotal = questionBeanList.size
                val isLastQuestion = progressIndex >= progressTotal
                val questionFragment =
                    QuestionFragment.newInstance(questionBeanList, questionBean, isLastQuestion)
                // When no fragment is made for a kind, a toast shows the kind, the progress is
                // still updated and no other question is tried.
                if (questionFragment != null) {
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.container, questionFragment)
                        .commit()
                } else {
                    ToastUtil.show("type=${questionBean.kind()}")
                }
                findViewById<LineProgress>(R.id.lp_progress).setProgress(progressIndex.toFloat() / progressTotal)
                findViewById<TextView>(R.id.tv_progress).text = "$progressIndex/$progressTotal"
                return
            }
        }

        // This is also reached at once when the list is empty or every question already has its
        // answers.
        submitAnswers()
    }

    /**
     * The back button and any other caller of finish land here.
     */
    override fun finish() {
        // 显示先确认是否要退出
        finishDialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById below.
        setContentView(R.layout.learn_exercise_pk_activity)

        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }

        findViewById<LineProgress>(R.id.lp_progress).apply {
            setProgressBackgroundColor(Color.WHITE)
            setProgressColor(0xFF50DE78.toInt())
        }

        // Binding comes before showCurrentQuestion, which refreshes this same view.
        findViewById<PKHeadView>(R.id.pkHeadView).bind(questionBeanList, opponentBean)
        // 显示练习
        showCurrentQuestion()
    }
}
