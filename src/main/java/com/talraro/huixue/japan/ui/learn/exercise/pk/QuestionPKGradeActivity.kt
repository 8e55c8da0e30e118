/*
 * Shows the score screen after a PK quiz round. `start` packs both scores, the paper id, the
 * question list and the opponent into an Intent. The lazy properties read these back with
 * fallbacks, so a missing extra gives 0, an empty list or a new OpponentBean. `onCreate` picks the
 * result image, fills PKHeadView and opens PKRankActivity for the same paper.
 */
package com.talraro.huixue.japan.ui.learn.exercise.pk

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import app.school.request.ExerciseQuestion
import app.school.request.bean.OpponentBean
import app.ui.statusbar.StatusBarActivity
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.TitleBarView
import com.talraro.huixue.japan.ui.learn.exercise.pk.rank.PKRankActivity

/**
 * 答题结束后｜分数板块.
 */
class QuestionPKGradeActivity : StatusBarActivity() {

    /**
     * Lazy, so the extras are read on first use inside onCreate, once `intent` is set.
     */
    private val myGrade by lazy { intent?.getIntExtra(intent_grade1, 0) ?: 0 }
    private val opponentGrade by lazy { intent?.getIntExtra(intent_grade2, 0) ?: 0 }
    private val paperId by lazy { intent?.getIntExtra(intent_paperId, 0) ?: 0 }
    /**
     * The `as?` cast falls back to an empty list when the extra is absent or not an ArrayList, but
     * element types are not checked at runtime.
     */
    private val questionBeanList by lazy {
        (intent?.getSerializableExtra(intent_questionBeanList) as? ArrayList<ExerciseQuestion>) ?: arrayListOf()
    }
    private val opponentBean by lazy {
        (intent?.getSerializableExtra(intent_opponentBean) as? OpponentBean) ?: OpponentBean()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_exercise_pk_grade_activity)

        findViewById<TitleBarView>(R.id.titleBarView).setTitle("PK结果")
        // Ties count as a win: myGrade equal to opponentGrade picks the first image.
        findViewById<ImageView>(R.id.iv_icon).setImageResource(
            if (myGrade >= opponentGrade) R.drawable.learn_exercise_pk_grade_1 else R.drawable.learn_exercise_pk_grade_2
        )

        findViewById<PKHeadView>(R.id.pkHeadView).bind(questionBeanList, opponentBean)

        findViewById<ImageView>(R.id.btn_rank).setOnClickListener {
            // Without the extra, paperId is 0 and that value is passed on.
            PKRankActivity.start(this, paperId)
        }
    }

    companion object {
        /**
         * These keys pair `start` with the lazy readers, so a key changed on one side only makes
         * the reader get its default.
         */
        private const val intent_grade1 = "intent_grade1"
        private const val intent_grade2 = "intent_grade2"
        private const val intent_paperId = "intent_paperId"
        private const val intent_questionBeanList = "intent_questionBeanList"
        private const val intent_opponentBean = "intent_opponentBean"

        fun start(
            context: Context,
            myGrade: Int,
            opponentGrade: Int,
            paperId: Int,
            questionBeanList: ArrayList<ExerciseQuestion>,
            opponentBean: OpponentBean
        ) {
            val intent = Intent(context, QuestionPKGradeActivity::class.java).apply {
                putExtra(intent_grade1, myGrade)
                putExtra(intent_grade2, opponentGrade)
                putExtra(intent_paperId, paperId)
                // This value and the next are read back with getSerializableExtra.
                putExtra(intent_questionBeanList, questionBeanList)
                putExtra(intent_opponentBean, opponentBean)
            }
            context.startActivity(intent)
        }
    }
}
