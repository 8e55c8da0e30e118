/*
 * Opens a screen that hosts a MyCircleListView for one user id passed through start(). onCreate
 * inflates the layout, wires the back button to finish(), and passes the id from the intent to the
 * list view.
 */
package com.talraro.huixue.japan.ui.circle.personal.fragment.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import app.ui.statusbar.StatusBarActivity
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.circle.type.teacher.detail.MyCircleListView

class MyCircleActivity : StatusBarActivity() {

    companion object {
        private const val USER_ID_EXTRA_KEY = "intent_userId"

        fun start(context: Context, userId: Int) {
            val intent = Intent(context, MyCircleActivity::class.java)
            intent.putExtra(USER_ID_EXTRA_KEY, userId)
            context.startActivity(intent)
        }
    }

    @get:JvmName("intentUserId") // Context has a hidden getUserId()
    private val userId: Int by lazy {
        // This is evaluated once, when onCreate first reads it. If there is no intent or no extra,
        // the id is 0.
        this.intent?.getIntExtra(USER_ID_EXTRA_KEY, 0) ?: 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.circle_personal_my_circle_activity)
        setDarkStatusBar(true)

        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }

        findViewById<MyCircleListView>(R.id.myCircleListView).also {
            // This assignment is how the list view gets the user id.
            it.userId = userId
        }
    }

}
