/*
 * A header for a head-to-head exercise that shows this user and an opponent side by side, with
 * names, avatars, two score labels and one bar split between the two scores. bind stores the
 * question list and the opponent, fills in names and avatars, puts the bar in the middle and then
 * calls refresh. refresh recomputes both scores from the stored data, so it can be called again as
 * answers change, and it does nothing until bind has run.
 */
package com.talraro.huixue.japan.ui.learn.exercise.pk

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.talraro.huixue.japan.R
import app.imageloader.ImageLoader
import app.user.UserManager
import app.learn.question.ui.ScoreCalculator
import app.school.request.ExerciseQuestion
import app.school.request.bean.OpponentBean
import app.urls.AppUrls
import kotlinx.android.synthetic.main.learn_exercise_pk_head_view.view.*

class PKHeadView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    // Both fields stay null until bind runs, and refresh needs both of them before it draws
    // anything.
    private var questionBeans: ArrayList<ExerciseQuestion>? = null
    private var opponentBean: OpponentBean? = null

    init {
        inflate(context, R.layout.learn_exercise_pk_head_view, this)
        // The progress colour fills this user's share of the bar and the background colour fills
        // the opponent's remainder.
        pkScoreProgress.setProgressColor(0xFF65D0CD.toInt())
        pkScoreProgress.setProgressBackgroundColor(0xFFEC7832.toInt())
    }

    private fun updateScores(questionBeans: ArrayList<ExerciseQuestion>,opponentBean: OpponentBean) {
        val myScore = ScoreCalculator.calcAverageScore(questionBeans)
        // The opponent's score uses the same question list together with the opponent's own
        // question records.
        val opponentScore = ScoreCalculator.calcAverageTestScore(questionBeans, opponentBean.questions)
        tv_grade_1.text = "$myScore"
        tv_grade_2.text = "$opponentScore"
        // share of the combined score that belongs to this user
        val totalScore = myScore + opponentScore
        // A zero total would divide 0 by 0, so with both players at zero the bar stays in the middle.
        val myRatio:Float = if (totalScore==0){
            0.5f
        }else{
            // For example, scores of 60 and 40 give 60 / 100 = 0.6 of the bar to this user.
            myScore.toFloat()/totalScore
        }
        pkScoreProgress.setProgress(myRatio)
    }

    fun bind(questionBeanList: ArrayList<ExerciseQuestion>, opponentBean: OpponentBean) {
        this.questionBeans = questionBeanList
        this.opponentBean = opponentBean
        // Without user info the name falls back to an empty string.
        tv_name_1.text = "${UserManager.getUserInfo()?.name ?: ""}"
        tv_name_2.text = opponentBean.name

        ImageLoader.loadFromView(
            this,
            AppUrls.toImageUrl(UserManager.getUserInfo()?.avatar),
            iv_avatar_1,
            R.drawable.learn_exercise_pk_head_default
        )
        ImageLoader.loadFromView(
            this,
            AppUrls.toImageUrl(opponentBean.avatar),
            iv_avatar_2,
            R.drawable.learn_exercise_pk_head_default
        )
        // The bar is centred before refresh runs and computes the real ratio.
        pkScoreProgress.setProgress(0.5f,false)
        refresh()
    }

    fun refresh(){
        questionBeans?.let {
            opponentBean?.let {opponent->
                updateScores(it,opponent)
            }
        }
    }
}
