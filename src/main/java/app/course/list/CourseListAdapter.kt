/*
 * Shows a list of courses with one selected row and reports the selected course to onSelectItem in
 * two cases: when updateData delivers a new list, and when the user taps a different row. The
 * adapter and its inner ViewHolder share selectPosition. Taps change it, bind reads it to pick
 * each row's icon, and getSelectedItem reads it to choose what to report. The applied flag set by
 * updateData draws every row in a greyed style with the label shown, whatever is selected.
 */
package app.course.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.client.core.base.api.lesson.CourseListApi.CourseItem as Course
import com.talraro.huixue.japan.R

class CourseListAdapter(
    private val onSelectItem: (Course) -> Unit
) : RecyclerView.Adapter<CourseListAdapter.ViewHolder>() {

    private val data: ArrayList<Course> = ArrayList()
    private var selectPosition = 0
    private var applied: Boolean = false

    /**
     * Falls back to the first item when selectPosition is outside the current list, without
     * changing selectPosition. For example, index 5 after a three-item list arrives returns
     * data[0]. Returns null only for an empty list.
     */
    fun getSelectedItem(): Course? {
        if (data.isNotEmpty()) {
            return if (selectPosition in 0..data.lastIndex) {
                data[selectPosition]
            } else {
                data[0]
            }
        }
        return null
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.apply {
            bind(data[position], position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.free_course_course_list_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * selectPosition is kept across updates, so the callback gets the item at the old index if it
     * still exists, or the first item otherwise.
     */
    fun updateData(list: ArrayList<Course>, isApply: Boolean) {
        applied = isApply
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()

        getSelectedItem()?.let(onSelectItem)
    }

    override fun getItemCount() = data.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val selectIcon = itemView.findViewById<ImageView>(R.id.iv_select)
        private val selectLabel = itemView.findViewById<View>(R.id.iv_selectLabel)
        private val classNameView = itemView.findViewById<TextView>(R.id.tv_className)

        init {
            itemView.setOnClickListener {
                val adapterPosition = adapterPosition
                // -1 means the holder currently has no adapter position. Tapping the row that is
                // already selected does nothing and does not call the callback again.
                if (adapterPosition != -1 && selectPosition != adapterPosition) {
                    selectPosition = adapterPosition
                    // Rebinds every row so the previously selected row goes back to the unselected
                    // icon.
                    notifyDataSetChanged()

                    getSelectedItem()?.let(onSelectItem)
                }
            }
        }

        fun bind(item: Course, position: Int) {
            classNameView.text = item.className

            // While applied is true, taps still move selectPosition and fire the callback, but
            // every row is drawn the same way.
            if (applied) {
                selectIcon.setImageResource(R.drawable.free_pronunciation_class_list_item_select_2)
                classNameView.setTextColor(0xff999999.toInt())
                selectLabel.visibility = View.VISIBLE
            } else {
                if (selectPosition == position) {
                    selectIcon.setImageResource(R.drawable.free_pronunciation_class_list_item_select_1)
                } else {
                    selectIcon.setImageResource(R.drawable.free_pronunciation_class_list_item_select_0)
                }
                classNameView.setTextColor(0xff333333.toInt())
                selectLabel.visibility = View.GONE
            }

        }

    }

}
