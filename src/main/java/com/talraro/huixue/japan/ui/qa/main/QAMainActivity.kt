/*
 * Q&A home screen: a ViewPager holds a newest-questions page and a hot-questions page, and a row
 * of tab buttons sits above it. Tapping a tab calls setCurrentItem. The pager's listener then
 * slides the indicator view as the pages scroll and sets its label when a page settles. The back,
 * search and ask-question buttons leave this screen, and the ask button is gated on login.
 */
package com.talraro.huixue.japan.ui.qa.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.ring.RingManager
import app.user.UserManager
import app.carousel.FragmentListAdapter
import app.ui.statusbar.BaseFragment
import app.ui.statusbar.StatusBarActivity
import com.app.core.shared.feature.qa.home.tab.HotQuestionFragment
import com.app.core.shared.feature.qa.home.tab.NewQuestionFragment
import com.app.core.shared.style.StatusBarStyle
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.account.login.LoginActivity
import com.talraro.huixue.japan.ui.qa.question.send.SendQuestionActivity
import com.talraro.huixue.japan.ui.qa.search.SearchListActivity

/**
 * 问答首页
 */
class QAMainActivity : StatusBarActivity() {

    companion object {
        /**
         * The activity is launched inside the block passed to RingManager, so the launch happens
         * only when that block is invoked.
         */
        fun start(context: Context) {
            RingManager(context) {
                context.startActivity(Intent(context, QAMainActivity::class.java))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init view
        setContentView(R.layout.qa_main_activity)
        StatusBarStyle.setup(this)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.btn_search).setOnClickListener {
            startActivity(Intent(this, SearchListActivity::class.java))
        }
        // Logged-out users are sent to LoginActivity instead of the question form.
        findViewById<Button>(R.id.btn_sendQuestion).setOnClickListener {
            if (UserManager.isLoggedIn()) {
                startActivity(Intent(this, SendQuestionActivity::class.java))
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
        // Page index 0 is NewQuestionFragment and 1 is HotQuestionFragment, matching the order of
        // fragmentList; reordering that list means updating these indices and the labels in
        // onPageSelected.
        findViewById<TextView>(R.id.btn_new).setOnClickListener {
            findViewById<ViewPager>(R.id.viewPager).setCurrentItem(0, true)
        }
        findViewById<TextView>(R.id.btn_hot).setOnClickListener {
            findViewById<ViewPager>(R.id.viewPager).setCurrentItem(1, true)
        }

        // init viewPager
        val fragmentList: ArrayList<BaseFragment> = arrayListOf(NewQuestionFragment(), HotQuestionFragment())
        findViewById<ViewPager>(R.id.viewPager).apply {
            // Setting the limit to the fragment count keeps both pages alive while swiping instead
            // of letting the pager destroy and recreate them.
            offscreenPageLimit = fragmentList.size
            adapter = FragmentListAdapter(supportFragmentManager, fragmentList)
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    // Treats the tab row as equal-width slots: a 600px row with 2 children gives
                    // eachWidth 300.
                    val eachWidth = this@QAMainActivity.findViewById<LinearLayout>(R.id.ll_tab).width / this@QAMainActivity.findViewById<LinearLayout>(R.id.ll_tab).childCount
                    // Start of the current slot, plus the scrolled fraction of a slot, plus half
                    // of the slot's spare width to centre the indicator; with eachWidth 300, an
                    // indicator 100px wide, position 0 and offset 0.5, this is 0 + 150 + (300 -
                    // 100) / 2 = 250.
                    val offset = (eachWidth * position) + eachWidth * positionOffset + ((eachWidth - this@QAMainActivity.findViewById<TextView>(R.id.indicate).width) / 2)
                    this@QAMainActivity.findViewById<TextView>(R.id.indicate).translationX =  offset.toFloat()
                }

                // The indicator's text follows the settled page, and positions other than 0 and 1
                // leave it unchanged.
                override fun onPageSelected(position: Int) {
                    when(position) {
                        0 -> {
                            this@QAMainActivity.findViewById<TextView>(R.id.indicate).text = "最新"
                        }
                        1 -> {
                            this@QAMainActivity.findViewById<TextView>(R.id.indicate).text = "热榜"
                        }
                    }
                }
            })
        }

    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
