/*
 * Shows one question and its posts in a swipe-to-refresh list, with a back button and a title bar.
 * The class task id and answer id arrive as intent extras. onCreate sets up the list's listeners,
 * details item and config before calling load(), so the first load already uses those ids. The
 * list's loading and refresh state drive this screen's loading indicator and refresh spinner.
 * Activity results go on to the list, and shared audio playback is paused on pause and reset on
 * destroy.
 */
package com.talraro.huixue.japan.ui.circle.classes.question.details

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.audio.play.AudioPlayUtil
import app.lib.core.base.data.bean.answer.AnswerData.Question as ExerciseDetailsBean
import app.ui.statusbar.StatusBarActivity
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.circle.classes.posts.PostsListView
import kotlinx.android.synthetic.main.classes_exercise_details_activity.*

class QuestionDetailsActivity : StatusBarActivity() {

    companion object {
        private const val classTaskIdExtra = "intent_classTaskId"
        private const val answerIdExtra = "intent_answerId"
        /**
         * Both ids travel as Int extras under the private keys above, so the lazy reads below must
         * use the same keys.
         */
        fun start(activity: Activity, classTaskId: Int, answerId: Int) {
            val intent = Intent(activity, QuestionDetailsActivity::class.java)
            intent.putExtra(classTaskIdExtra, classTaskId)
            intent.putExtra(answerIdExtra, answerId)
            activity.startActivity(intent)
        }
    }

    // Read on first access. A missing extra yields 0.
    private val classTaskId by lazy {
        intent.getIntExtra(classTaskIdExtra, 0)
    }
    private val answerId by lazy {
        intent.getIntExtra(answerIdExtra, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list is handed every result this activity receives, whatever its request code.
        postsListView.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.classes_exercise_details_activity)

        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }

        postsListView.isNestedScrollingEnabled = true

        // The ARGB literal is a Long, and toInt() keeps its low 32 bits as a negative Int with
        // full alpha.
        swipeRefreshLayout.setColorSchemeColors(0xFF506CE7.toInt())
        swipeRefreshLayout.setOnRefreshListener {
            postsListView.refresh()
        }

        // Shows the loaded question's title in the title bar
        postsListView.exerciseDetailsItem.setOnDetailsLoadedListener(object : QuestionDetailsView.OnDetailsLoadedListener {
            override fun onDetailsLoaded(bean: ExerciseDetailsBean) {
                tv_titleBar.text = bean.title
            }
        })

        postsListView.exerciseDetailsItem.setClassTaskId(classTaskId)

        // These config values must be set before load() below, since that call starts the fetch.
        postsListView.config.setNeedLoadMore(true)
        postsListView.config.setAnswerId(answerId)
        postsListView.config.setClassTaskId(classTaskId)

        postsListView.setOnListener(object : PostsListView.OnListener {

            override fun onLoadingChanged(isLoading: Boolean) {
                setLoadingVisible(isLoading)
            }

            override fun setSwipeRefresh(isRefreshing: Boolean) {
                swipeRefreshLayout.isRefreshing = isRefreshing
            }

        })

        postsListView.load()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Playback is reset on destroy but only paused on pause, so audio can resume after the
        // user returns.
        AudioPlayUtil.resetPlayback()
    }

    override fun onPause() {
        super.onPause()
        AudioPlayUtil.pausePlayback()
    }
}
