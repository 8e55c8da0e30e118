/*
 * An activity that, for a question id passed through start, switches between a recommended-invite
 * view and a search-invite view. Both views receive the same id in onCreate. Edits to the search
 * field drive the choice: empty trimmed text shows the recommendation container, and any other
 * text hides it and searches at once. The keyboard search action re-runs the search with the
 * current text, and the clear button empties the field, which triggers the text watcher like any
 * other edit.
 */
package com.talraro.huixue.japan.ui.qa.invite

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.statusbar.StatusBarActivity
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.qa.invite.recommend.RecommendInviteView
import com.talraro.huixue.japan.ui.qa.invite.search.SearchInviteView

class InviteActivity : StatusBarActivity() {


    /**
     * Read lazily because the intent only exists once the activity is created; a launch without
     * the extra yields 0.
     */
    private val questionId by lazy { intent.getIntExtra(questionIdKey, 0) }

    companion object {

        /**
         * The same key is written by start and read by questionId, so both must use this constant.
         */
        private const val questionIdKey = "intent_questionId"

        fun start(context: Context, questionId: Int) {
            val intent = Intent(context, InviteActivity::class.java)
            intent.putExtra(questionIdKey, questionId)
            context.startActivity(intent)
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qa_invite_activity)


        findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.btn_clean).setOnClickListener {
            // Setting empty text fires afterTextChanged, which switches back to the
            // recommendations.
            findViewById<EditText>(R.id.et_search).setText("")
        }

        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Trimming makes whitespace-only input count as empty, while " abc " searches for
                // "abc".
                val key = findViewById<EditText>(R.id.et_search).text.toString().trim()
                if (key.isEmpty()) {
                    findViewById<LinearLayout>(R.id.ll_recommendInviteView).visibility = View.VISIBLE
                    findViewById<SearchInviteView>(R.id.searchInviteView).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.ll_recommendInviteView).visibility = View.GONE
                    findViewById<SearchInviteView>(R.id.searchInviteView).visibility = View.VISIBLE
                    // A search runs on every edit, so typing "abc" searches "a", "ab", then "abc".
                    findViewById<SearchInviteView>(R.id.searchInviteView).search(key)
                }
            }


        })
        // This listener is a property declared below, but property initializers run during
        // construction, before onCreate, so it is already set here.
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener(onEditorActionListener)


        findViewById<RecommendInviteView>(R.id.recommendInviteView).setQuestionId(questionId)

        findViewById<SearchInviteView>(R.id.searchInviteView).setQuestionId(questionId)


    }


    private val onEditorActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // Returning false for other actions leaves them to the default handling.
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false
            }

            val searchInviteView = findViewById<SearchInviteView>(R.id.searchInviteView)
            val key = findViewById<EditText>(R.id.et_search).text.toString().trim()
            // Unlike the text watcher, this changes no visibility and searches even an empty key.
            searchInviteView.search(key)

            // Returning true marks the search action as consumed.
            return true

        }
    }


}
