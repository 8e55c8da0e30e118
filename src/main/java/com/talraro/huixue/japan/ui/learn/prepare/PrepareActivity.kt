/*
 * Shows one lesson's name, time and plan. start puts the lesson id into the intent, and onCreate
 * reads it back, shows the loading indicator and requests the plan. On success it fills the three
 * labels, and otherwise it shows the message.
 */
package com.talraro.huixue.japan.ui.learn.prepare

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.api.lesson.LessonPlanRequest
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.TitleBarView

/** A lesson's plan: what the lesson covers, to prepare before it. */
class PrepareActivity : StatusBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_prepare_activity)
        setDarkStatusBar(true)
        findViewById<TitleBarView>(R.id.titleBarView).title = getString(R.string.learn_prepare)

        setLoadingVisible(true)
        // A missing extra sends lesson id 0.
        LessonPlanRequest(intent.getIntExtra(LESSON_ID_EXTRA, 0)).onSuccess { _, data, _ ->
            setLoadingVisible(false)
            val lesson = data.data
            // A successful response without data is treated like a failure and shows its message.
            if (data.isSuccess && lesson != null) {
                findViewById<TextView>(R.id.tv_name).text = lesson.name
                findViewById<TextView>(R.id.tv_time).text = lesson.time
                findViewById<TextView>(R.id.tv_plan).text = lesson.plan
            } else {
                ToastUtil.show(data.message)
            }
        }.onFailure {
            setLoadingVisible(false)
            // The labels keep their layout defaults when the request fails.
            ToastUtil.show(it.message)
        }.withActivity(this).executePost()
    }

    companion object {
        private const val LESSON_ID_EXTRA = "intent_lessonId"

        fun start(context: Context, lessonId: Int) {
            context.startActivity(Intent(context, PrepareActivity::class.java).putExtra(LESSON_ID_EXTRA, lessonId))
        }
    }
}
