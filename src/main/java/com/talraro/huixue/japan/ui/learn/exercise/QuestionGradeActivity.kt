/*
 * Shows an exercise score passed in as a percentage. The background image and hint text switch at
 * 80. Three buttons let the user close the screen, redo the same paper through QuestionActivity,
 * or open the result details. The details screen receives the stored request parameters, and redo
 * takes their paperId and type. launch packs both extras.
 */
package com.talraro.huixue.japan.ui.learn.exercise

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.ui.statusbar.StatusBarActivity
import com.talraro.huixue.japan.R
import app.school.request.AnswerListRequest
import kotlinx.android.synthetic.main.learn_exercise_question_grade_activity.*

class QuestionGradeActivity : StatusBarActivity() {
    // A missing extra gives 0, which is shown as a failed attempt.
    private val grade: Int by lazy {
        intent?.getIntExtra(INTENT_GRADE_KEY, 0) ?: 0
    }

    // Read lazily, so the extra is first cast only when the redo or detail button is tapped.
    private val parameter: AnswerListRequest.AnswerListParams by lazy {
        intent?.getSerializableExtra(INTENT_PARAMETER_KEY) as AnswerListRequest.AnswerListParams
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_exercise_question_grade_activity)

        titleBarView.setTitle("结果")
        // The cutoff is the same as for the hint below. For example, a grade of 79 picks bg_2 with
        // the failure hint, and 80 picks bg_1 with the success hint.
        iv_background.setImageResource(
                if (grade < 80)
                    R.drawable.learn_exercise_question_grade_bg_2
                else
                    R.drawable.learn_exercise_question_grade_bg_1
        )

        tv_grade.text = "正确率 $grade%"
        tv_grade_hint.text = if (grade < 80) "挑战失败" else "挑战成功"

        btn_back.setOnClickListener { finish() }
        btn_redo.setOnClickListener {
            // The trailing lambda finishes this screen. QuestionActivity.launch decides when it
            // runs.
            QuestionActivity.launch(this, parameter.paperId, parameter.type) {
                finish()
            }
        }

        btn_detail.setOnClickListener {
            QuestionResultDetailActivity.start(this, parameter)
        }
    }

    companion object {
        private const val INTENT_GRADE_KEY = "intent_grade"
        private const val INTENT_PARAMETER_KEY = "intent_parameter"

        /**
         * The grade is stored as an Int extra and the parameters as a Serializable extra, under
         * the same keys the lazy getters read.
         */
        fun launch(context: Context, grade: Int, parameter: AnswerListRequest.AnswerListParams) {
            context.startActivity(Intent(context, QuestionGradeActivity::class.java).also {
                it.putExtra(INTENT_GRADE_KEY, grade)
                it.putExtra(INTENT_PARAMETER_KEY, parameter)
            })
        }
    }
}
