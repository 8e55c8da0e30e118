/*
 * A ranking screen for one paper, opened through start(), which passes the paper id as an intent
 * extra. A view pager holds two RankFragment pages for the same paper, the first built with true
 * and the second with false. Two buttons share one click listener: it greys both buttons, then
 * highlights the tapped one and moves the pager to its index.
 */
package com.talraro.huixue.japan.ui.learn.exercise.pk.rank

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.talraro.huixue.japan.R
import app.carousel.FragmentListAdapter
import app.ui.statusbar.StatusBarActivity
import core.learning.app.main.learn.question.ui.pk.rank.RankFragment
import kotlinx.android.synthetic.main.learn_exercise_pk_rank_activity.*

class PKRankActivity : StatusBarActivity() {

    companion object {
        private const val EXTRA_PAPER_ID = "intent_paperId"
        fun start(context: Context, paperId: Int) {
            val intent = Intent(context, PKRankActivity::class.java)
            intent.putExtra(EXTRA_PAPER_ID, paperId)
            context.startActivity(intent)
        }
    }

    // This is lazy so the intent is read only after the activity has it, and a missing extra or a
    // null intent gives 0.
    private val paperId: Int by lazy { (intent?.getIntExtra(EXTRA_PAPER_ID, 0) ?: 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_exercise_pk_rank_activity)
        titleBarView.setTitle("排行榜")

        // The first button starts highlighted because the pager opens on page 0.
        btn_all.setTextColor (0xFF00BFFF.toInt())
        val onClickListener = View.OnClickListener {
            btn_all.setTextColor(0xFF333333.toInt())
            btn_week.setTextColor(0xFF333333.toInt())

            if (it == btn_all) {
                btn_all.setTextColor(0xFF00BFFF.toInt())
                viewPager.setCurrentItem(0, true)
            } else if (it == btn_week) {
                btn_week.setTextColor(0xFF00BFFF.toInt())
                viewPager.setCurrentItem(1, true)
            }
        }
        btn_all.setOnClickListener(onClickListener)
        btn_week.setOnClickListener(onClickListener)


        val fragments = ArrayList<Fragment>()
        // The fragment order has to match the listener's indices, with btn_all at 0 and btn_week
        // at 1.
        fragments.add(RankFragment.newInstance(paperId,true))
        fragments.add(RankFragment.newInstance(paperId,false))

        viewPager.adapter = FragmentListAdapter(supportFragmentManager,fragments)
    }

}
