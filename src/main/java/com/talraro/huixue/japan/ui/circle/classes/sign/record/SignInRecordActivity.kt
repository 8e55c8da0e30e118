/*
 * Builds a sign-in record screen where a horizontal strip of the user's classes, a type filter and
 * a month calendar narrow a posts list that shows sign-ins only. Picking a class or a type writes
 * the value into both the calendar and the list's config, then refreshes the calendar. Picking a
 * month writes the year and month into the list config and refreshes the list. The class strip is
 * filled once from MyClassesRequest during onCreate.
 */
package com.talraro.huixue.japan.ui.circle.classes.sign.record

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.circle.classes.posts.FilterButton
import com.talraro.huixue.japan.ui.circle.classes.posts.PostsListView
import app.data.request.MyClassesRequest
import app.fileutil.DensityUtil
import app.ui.monthpicker.ClassAdapter
import app.ui.monthpicker.ClassesItemDecoration
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil

class SignInRecordActivity : StatusBarActivity() {

    /**
     * getSpacing reads the lazy decoration declared below, which works once construction has
     * finished and that field's delegate exists.
     */
    private val classAdapter = ClassAdapter(object : ClassAdapter.Listener {
        override fun onClassSelected(classId: Int) {
            // Only the calendar is refreshed here; the posts list gets the new class id in its
            // config with no refresh call of its own.
            findViewById<CalendarView>(R.id.calendarView).setClassId(classId)
            findViewById<PostsListView>(R.id.postsListView).config.setClassId(classId)
            findViewById<CalendarView>(R.id.calendarView).refresh()
        }

        override fun getSpacing(): Int {
            return classesItemDecoration.getSpacing()
        }

        override fun getSpanCount(): Int {
            return 4
        }
    })
    private val classesItemDecoration: ClassesItemDecoration by lazy{
        // The 8 dp gap is converted to pixels for the screen density; it is first built in
        // onCreate when the decoration is added.
        ClassesItemDecoration(DensityUtil.dp2px(this,8f))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results go on to the posts list so it can handle screens it launched.
        findViewById<PostsListView>(R.id.postsListView).handleActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.classes_sign_in_record_activity)
        setDarkStatusBar(true)

        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }

        findViewById<RecyclerView>(R.id.rv_classes).addItemDecoration(classesItemDecoration)
        findViewById<RecyclerView>(R.id.rv_classes).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_classes).adapter = classAdapter

        findViewById<PostsListView>(R.id.postsListView).apply {
            // Limits the list to sign-in posts.
            config.setSignInOnly(true)
            isNestedScrollingEnabled = true
            setOnListener(object : PostsListView.OnListener {
                // Swipe-refresh signals are ignored, and list loading shares the activity's single
                // loading indicator with the calendar and the class request.
                override fun setSwipeRefresh(visible: Boolean) = Unit
                override fun onLoadingChanged(visible: Boolean) {
                    setLoadingVisible(visible)
                }
            })
        }
        findViewById<FilterButton>(R.id.filterButton).setOnListener(object : FilterButton.Listener {
            override fun getType(): String {
                // The list config holds the current type, so the filter button shows what the list
                // is using.
                return findViewById<PostsListView>(R.id.postsListView).config.getType()
            }

            override fun onTypeSelected(type: String) {
                findViewById<CalendarView>(R.id.calendarView).setType(type)
                findViewById<PostsListView>(R.id.postsListView).config.setType(type)
                findViewById<CalendarView>(R.id.calendarView).refresh()
            }
        })
        findViewById<CalendarView>(R.id.calendarView).setOnListener(object : CalendarView.Listener {
            override fun onLoading(visible: Boolean) {
                setLoadingVisible(visible)
            }

            override fun onMonthSelected(year: Int, month: Int) {
                // Year and month are both set before the refresh, so the reload uses a matching
                // pair.
                findViewById<PostsListView>(R.id.postsListView).config.setYear(year)
                findViewById<PostsListView>(R.id.postsListView).config.setMonth(month)
                findViewById<PostsListView>(R.id.postsListView).refresh()
            }
        })
        loadMyClasses()
    }

    private fun loadMyClasses() {
        setLoadingVisible(true)
        MyClassesRequest()
            .onSuccess { json, result, baseApi ->
                setLoadingVisible(false)
                if (result.isSuccess()) {
                    // Null data leaves the strip and its row unchanged and shows no message.
                    result.getData()?.let { data ->
                        findViewById<LinearLayout>(R.id.ll_myClass).visibility = if(data.getClasses().size <= 0) View.GONE else View.VISIBLE
                        classAdapter.setData(data.getClasses())
                    }
                } else {
                    // A failed result shows its server message as a toast.
                    ToastUtil.showToast(result.getMessage())
                }
            }
            .onError { error ->
                setLoadingVisible(false)
                // A request error also hides the loading indicator first, then toasts the error
                // message.
                ToastUtil.showToast(error.message)
            }
            .start()
    }
}
