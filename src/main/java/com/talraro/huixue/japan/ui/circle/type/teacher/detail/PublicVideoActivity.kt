/*
 * Screen that passes the circle id from its launch intent to videoListView, with a back button
 * that finishes the activity. start() writes the id under EXTRA_KEY. onCreate reads it back once
 * and assigns it to the list's circleId property.
 */
package com.talraro.huixue.japan.ui.circle.type.teacher.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.ui.statusbar.StatusBarActivity
import com.talraro.huixue.japan.R
import kotlinx.android.synthetic.main.circle_teacher_public_video_activity.*

class PublicVideoActivity : StatusBarActivity() {

    companion object Launcher {
        private val EXTRA_KEY: String = "intent_circleId"

        fun start(context: Context, circleId: Int) {
            val starter = Intent(context, PublicVideoActivity::class.java)
            starter.putExtra(EXTRA_KEY, circleId)
            context.startActivity(starter)
        }
    }


    // Computed once on first access; without the extra, or with a null intent, circleId becomes 0
    // on the list.
    private val lazyCircleId = lazy { intent?.getIntExtra(EXTRA_KEY, 0) ?: 0 }

    private fun getCircleId(): Int {
        return lazyCircleId.value;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.circle_teacher_public_video_activity)
        setDarkStatusBar(true)

        btn_back.setOnClickListener { finish() }

        videoListView.circleId = getCircleId()
    }


}
