/*
 * Opens a screen that hosts a FollowCircleListView for one user id. start() puts the id into the
 * launching intent. onCreate inflates the layout, makes the back button finish the screen, and
 * hands the id to the list view.
 */
package com.talraro.huixue.japan.ui.circle.personal.fragment.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import app.ui.statusbar.StatusBarActivity
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.circle.type.teacher.detail.FollowCircleListView

class FollowCircleActivity : StatusBarActivity() {

    companion object {
        private const val USER_ID_EXTRA_KEY = "intent_userId"

        fun start(context: Context, userId: Int) {
            val intent = Intent(context, FollowCircleActivity::class.java)
            intent.putExtra(USER_ID_EXTRA_KEY, userId)
            context.startActivity(intent)
        }
    }

    @get:JvmName("intentUserId") // Context has a hidden getUserId()
    private val userId: Int by lazy {
        // The id is read lazily on first use, which is in onCreate. If the intent or the extra is
        // missing, it falls back to 0.
        this.intent?.getIntExtra(USER_ID_EXTRA_KEY, 0) ?: 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.circle_personal_follow_circle_activity)
        setDarkStatusBar(true)

        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }

        findViewById<FollowCircleListView>(R.id.followCircleListView).also {
            // The id is set right after inflation, so the list view has it once onCreate returns.
            it.userId = userId
        }
    }

}
