/*
 * Shows three pages in a ViewPager: the user's questions, the user's answers and the questions
 * they follow, each reached by a tab view. A tab click sets the pager's page, and the page
 * listener marks only the matching tab selected. This keeps the tabs and the pager in step
 * whichever one the user moves.
 */
package com.talraro.huixue.japan.ui.qa.my

import android.os.Bundle
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.carousel.FragmentListAdapter
import app.qa.myanswer.QaMyAnswerFragment
import app.qa.myquestion.QaMyQuestionFragment
import app.ui.statusbar.StatusBarActivity
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.TitleBarView

/** 我的问答: my questions, my answers and the questions I follow, one tab each. */
class MyQAActivity : StatusBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qa_my_activity)
        findViewById<TitleBarView>(R.id.titleBarView).setTitle("我的问答")
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        val tabs = listOf<TextView>(findViewById(R.id.btn_question), findViewById(R.id.btn_answer), findViewById(R.id.btn_follow))
        // The limit equals the tab count, 3, so every page stays alive once it has been created.
        viewPager.offscreenPageLimit = tabs.size
        viewPager.adapter = FragmentListAdapter(supportFragmentManager,
            listOf(QaMyQuestionFragment.newInstance(false), QaMyAnswerFragment(), QaMyQuestionFragment.newInstance(true)))
        tabs.forEachIndexed { i, tab -> tab.setOnClickListener { viewPager.currentItem = i } }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                tabs.forEachIndexed { i, tab -> tab.isSelected = i == position }
            }
        })
        // The page listener only fires on a change, so the first tab is marked by hand for the
        // starting page 0.
        tabs[0].isSelected = true
    }
}
