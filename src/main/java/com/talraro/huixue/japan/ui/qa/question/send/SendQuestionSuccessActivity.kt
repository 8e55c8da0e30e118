/*
 * Confirmation screen shown after a question is sent. It reads the question id from the launching
 * intent, hands the id to the question header view and the recommended-invite view, and only then
 * tells the header to load. The invite button opens InviteActivity for that question when the user
 * is logged in, and the login screen otherwise.
 */
package com.talraro.huixue.japan.ui.qa.question.send

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import app.user.UserManager
import app.ui.statusbar.StatusBarActivity
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.account.login.LoginActivity
import com.talraro.huixue.japan.ui.qa.invite.InviteActivity
import com.talraro.huixue.japan.ui.qa.invite.recommend.RecommendInviteView
import com.talraro.huixue.japan.ui.qa.question.detail.QuestionTopView

class SendQuestionSuccessActivity : StatusBarActivity() {

    companion object {
        private const val EXTRA_QUESTION_ID = "intent_questionId"

        /**
         * Stores the id under EXTRA_QUESTION_ID, the key that the questionId property reads back.
         */
        fun start(context: Context, questionId: Int) {
            context.startActivity(Intent(context, SendQuestionSuccessActivity::class.java).apply {
                putExtra(EXTRA_QUESTION_ID, questionId)
            })
        }
    }

    /**
     * Read on first access, which happens in onCreate once the intent is available; a missing
     * extra gives 0.
     */
    private val questionId: Int by lazy {
        intent.getIntExtra(EXTRA_QUESTION_ID, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init view
        setContentView(R.layout.qa_send_question_success_activity)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }
        // Same login gate as the ask button on the Q&A home screen: logged-out users go to login
        // instead of the invite screen.
        findViewById<LinearLayout>(R.id.btn_invite).setOnClickListener {
            if (UserManager.isLoggedIn()) {
                InviteActivity.start(this, questionId = questionId)
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
        // The id has to be set before loadData below is called, so the top view knows which
        // question to fetch.
        findViewById<QuestionTopView>(R.id.questionTopView).apply {
            setExpand(true)
            this.questionId = this@SendQuestionSuccessActivity.questionId
        }
        // The invite view only receives the id here, and no separate load call is made for it in
        // this activity.
        findViewById<RecommendInviteView>(R.id.recommendInviteView).setQuestionId(questionId = questionId)
        findViewById<QuestionTopView>(R.id.questionTopView).loadData()
    }
}
