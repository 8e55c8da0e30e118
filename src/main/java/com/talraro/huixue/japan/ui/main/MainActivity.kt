/*
 * Hosts three tabs whose pages are switched by visibility, and saves the chosen tab index across
 * recreation. Choosing the learn tab loads the user's classes into a banner pager. The selected
 * banner page decides which class the menu and the recorded-lesson list show, and the more button
 * opens the recorded lessons of that class. learnItems is used by the pager listener, the more
 * button and loadLearn, and is replaced on each load.
 */
package com.talraro.huixue.japan.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import app.api.lesson.MyClassListRequest
import app.banner.model.ImageBannerItem
import app.carousel.ViewListAdapter
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.learn.recorded.MoreRecordedActivity
import com.talraro.huixue.japan.ui.main.home.item.course.CourseActivity
import com.talraro.huixue.japan.ui.main.learn.item.menu.MenuView
import com.talraro.huixue.japan.ui.main.learn.item.vod.VodListView
import com.talraro.huixue.japan.ui.qa.main.QAMainActivity
import com.talraro.huixue.japan.ui.search.SearchInputActivity

/** The main screen: the home, learn and mine tabs. */
class MainActivity : StatusBarActivity() {
    /**
     * Lazy so that the views are looked up after setContentView. The list order gives the tab
     * index (0 home, 1 learn, 2 mine), and pages uses the same order.
     */
    private val tabs by lazy { listOf(R.id.tab_home, R.id.tab_learn, R.id.tab_mine).map { findViewById<TextView>(it) } }
    private val pages by lazy { listOf(R.id.page_home, R.id.page_learn, R.id.page_mine).map { findViewById<View>(it) } }
    private val bannerPager by lazy { findViewById<ViewPager>(R.id.bannerPager) }

    /** The learn tab's banner: one item per class of the user. */
    private var learnItems = listOf<ImageBannerItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)
        setDarkStatusBar(true)
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { select(index) } }
        // Restores the tab saved in onSaveInstanceState, or opens the home tab on a fresh start.
        select(savedInstanceState?.getInt("tab") ?: 0)
        findViewById<View>(R.id.btn_course).setOnClickListener { startActivity(Intent(this, CourseActivity::class.java)) }
        findViewById<View>(R.id.btn_qa).setOnClickListener { QAMainActivity.start(this) }
        findViewById<View>(R.id.btn_search).setOnClickListener { startActivity(Intent(this, SearchInputActivity::class.java)) }
        bannerPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Pages are built from learnItems, so each position has a matching item.
            override fun onPageSelected(position: Int) = showLearnItem(learnItems[position])
        })
        findViewById<View>(R.id.btn_more).setOnClickListener {
            // Before the learn tab has loaded, learnItems is empty and the tap does nothing.
            learnItems.getOrNull(bannerPager.currentItem)?.let { MoreRecordedActivity.start(this, it) }
        }
    }

    fun select(index: Int) {
        pages.forEachIndexed { i, page -> page.visibility = if (i == index) View.VISIBLE else View.GONE }
        tabs.forEachIndexed { i, tab ->
            tab.isSelected = i == index
            tab.setTextColor(ContextCompat.getColor(this, if (i == index) R.color.tab_selected else R.color.tab_normal))
        }
        // The classes are requested again every time the learn tab is chosen, not just once.
        if (index == 1) loadLearn()
    }

    /**
     * The learn tab shows each of the user's classes in the banner; the selected one drives the
     * menu and the recorded lessons.
     */
    private fun loadLearn() {
        MyClassListRequest().onSuccess { _, data, _ ->
            if (!data.isSuccess) {
                ToastUtil.show(data.message)
                return@onSuccess
            }
            // Read before the adapter is replaced, since the new adapter starts at page 0. E.g. on
            // page 2 with four classes returned, setting the item fires onPageSelected, which
            // shows that class. With only two classes returned, or from page 0 where no page
            // change fires, the first class is shown directly.
            val selected = bannerPager.currentItem
            learnItems = data.data.orEmpty().map { ImageBannerItem(it) }
            bannerPager.adapter = ViewListAdapter(learnItems.map { item ->
                LayoutInflater.from(this).inflate(R.layout.main_learn_banner_item, bannerPager, false)
                    .also { (it as TextView).text = item.bean.name }
            })
            // A new adapter starts on the first page; going back to another page selects it.
            if (selected in 1 until learnItems.size) bannerPager.currentItem = selected
            else learnItems.firstOrNull()?.let { showLearnItem(it) }
        }.onFailure { ToastUtil.show(it.message) }.withActivity(this).executePost()
    }

    private fun showLearnItem(item: ImageBannerItem) {
        findViewById<MenuView>(R.id.menuView).setData(item)
        findViewById<VodListView>(R.id.vodListView).loadImageBean(item.bean)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the index of the visible page, which select left as the only visible one.
        outState.putInt("tab", pages.indexOfFirst { it.visibility == View.VISIBLE })
    }

    companion object {
        fun newIntent(context: Context) = Intent(context, MainActivity::class.java)
    }
}
