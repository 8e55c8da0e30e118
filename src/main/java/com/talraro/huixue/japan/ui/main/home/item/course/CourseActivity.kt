/*
 * Shows the course list screen, whose back button finishes the activity.
 */
package com.talraro.huixue.japan.ui.main.home.item.course

import android.os.Bundle
import android.widget.ImageView
import app.ui.statusbar.StatusBarActivity
import com.talraro.huixue.japan.R

class CourseActivity : StatusBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_home_item_course_activity)
        setDarkStatusBar(true)

        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }

        // The listener is attached before loadData, so loading-state changes from the first load
        // already reach setLoadingVisible.
        findViewById<CourseListView>(R.id.courseListView).setOnListener {
            this.setLoadingVisible(it)
        }
        findViewById<CourseListView>(R.id.courseListView).loadData()
    }
}
