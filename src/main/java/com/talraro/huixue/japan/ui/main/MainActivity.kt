package com.talraro.huixue.japan.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.api.lesson.MyClassListRequest
import app.banner.model.ImageBannerItem
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.main.home.item.course.CourseActivity
import com.talraro.huixue.japan.ui.main.learn.item.menu.MenuView
import com.talraro.huixue.japan.ui.main.learn.item.vod.VodListView
import com.talraro.huixue.japan.ui.qa.main.QAMainActivity
import com.talraro.huixue.japan.ui.search.SearchInputActivity

/** The main screen: the home, learn and mine tabs. */
class MainActivity : StatusBarActivity() {
    private val tabs by lazy { listOf(R.id.tab_home, R.id.tab_learn, R.id.tab_mine).map { findViewById<TextView>(it) } }
    private val pages by lazy { listOf(R.id.page_home, R.id.page_learn, R.id.page_mine).map { findViewById<View>(it) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)
        setDarkStatusBar(true)
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { select(index) } }
        select(savedInstanceState?.getInt("tab") ?: 0)
        findViewById<View>(R.id.btn_course).setOnClickListener { startActivity(Intent(this, CourseActivity::class.java)) }
        findViewById<View>(R.id.btn_qa).setOnClickListener { QAMainActivity.start(this) }
        findViewById<View>(R.id.btn_search).setOnClickListener { startActivity(Intent(this, SearchInputActivity::class.java)) }
    }

    fun select(index: Int) {
        pages.forEachIndexed { i, page -> page.visibility = if (i == index) View.VISIBLE else View.GONE }
        tabs.forEachIndexed { i, tab ->
            tab.isSelected = i == index
            tab.setTextColor(ContextCompat.getColor(this, if (i == index) R.color.tab_selected else R.color.tab_normal))
        }
        if (index == 1) loadLearn()
    }

    /** The learn tab shows the user's first class: its menu and its recorded lessons. */
    private fun loadLearn() {
        MyClassListRequest().onSuccess { _, data, _ ->
            val bean = data.data?.firstOrNull()
            if (!data.isSuccess) {
                ToastUtil.show(data.message)
            } else if (bean != null) {
                findViewById<MenuView>(R.id.menuView).setData(ImageBannerItem(bean))
                findViewById<VodListView>(R.id.vodListView).loadImageBean(bean)
            }
        }.onFailure { ToastUtil.show(it.message) }.withActivity(this).executePost()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("tab", pages.indexOfFirst { it.visibility == View.VISIBLE })
    }

    companion object {
        fun newIntent(context: Context) = Intent(context, MainActivity::class.java)
    }
}
