/*
 * A list of open courses that loads itself. loadData reports the start to the listener, requests
 * the courses with a GET, refills the list on success and reports the end on either outcome. Each
 * row shows a course's picture, name, teacher and price, and a tap opens the buy screen for that
 * course.
 */
package com.talraro.huixue.japan.ui.main.home.item.course

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.lesson.OpenCourseListRequest
import app.api.lesson.bean.CourseBean
import app.imageloader.ImageLoader
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.course.buy.CourseBuyActivity

/** The open courses, loaded by [loadData]; the listener hears whether a load is running. */
class CourseListView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private val courses = ArrayList<CourseBean>()
    /**
     * Must be set before loadData for the start of a load to be heard. It receives true when the
     * request starts and false when it ends.
     */
    private var onListener: ((Boolean) -> Unit)? = null

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = CourseAdapter()
    }

    fun setOnListener(listener: (Boolean) -> Unit) {
        onListener = listener
    }

    fun loadData() {
        onListener?.invoke(true)
        OpenCourseListRequest().onSuccess { _, data, _ ->
            onListener?.invoke(false)
            if (data.isSuccess) {
                courses.clear()
                // A successful response without data leaves the list empty.
                data.data?.let { courses.addAll(it) }
                adapter?.notifyDataSetChanged()
            } else {
                ToastUtil.show(data.message)
            }
        }.onFailure {
            onListener?.invoke(false)
            ToastUtil.show(it.message)
        }.withActivity(context as? Activity).executeGet()
    }

    private inner class CourseAdapter : Adapter<CourseAdapter.Holder>() {
        inner class Holder(view: View) : ViewHolder(view) {
            val image: ImageView = view.findViewById(R.id.iv_image)
            val name: TextView = view.findViewById(R.id.tv_name)
            val teacherName: TextView = view.findViewById(R.id.tv_teacherName)
            val price: TextView = view.findViewById(R.id.tv_price)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.main_home_item_course_list_item, parent, false))

        override fun getItemCount() = courses.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val course = courses[position]
            // Loads the course picture into the row's image, passing this list view to the loader.
            ImageLoader.loadFromView(this@CourseListView, course.picture, holder.image)
            holder.name.text = course.name
            holder.teacherName.text = course.teacherName
            // The price is the currency sign followed by the value as the bean holds it, with no
            // formatting.
            holder.price.text = "¥${course.price}"
            // The listener is set on every bind, so a recycled row opens the course it now shows.
            holder.itemView.setOnClickListener { CourseBuyActivity.start(context, course) }
        }
    }
}
