/*
 * Lists a circle's course videos, each row showing a cover and a title and reporting a tap to the
 * listener. When the list is empty, a single row with the empty layout stands in, so a grid must
 * ask isFullSpan to let that row fill its width.
 */
package app.circle.teacher.detail

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.appointment.bean.CourseBean
import app.imageloader.ImageLoader
import app.urls.AppUrls
import com.talraro.huixue.japan.R

/** A circle's course videos (cover and title); with none, one full-width "no course" row. */
class VideoListAdapter(private val listener: OnItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(bean: CourseBean)
    }

    /**
     * The adapter owns this copy. setData replaces its contents, so later changes to the caller's
     * list don't show.
     */
    private val courses = ArrayList<CourseBean>()

    /** Shows at most [maxSize] courses (-1: all). */
    fun setData(list: List<CourseBean>, maxSize: Int) {
        courses.clear()
        // A non-negative maxSize truncates the list: five courses with maxSize 3 show three, and
        // maxSize 0 shows the empty row. Any negative value shows all.
        courses.addAll(if (maxSize >= 0) list.take(maxSize) else list)
        notifyDataSetChanged()
    }

    /**
     * The position is ignored: either every row is a course, or the one row is the empty
     * placeholder.
     */
    fun isFullSpan(position: Int) = courses.isEmpty()

    /**
     * Never 0, because the placeholder takes one row when there are no courses.
     */
    override fun getItemCount() = if (courses.isEmpty()) 1 else courses.size

    /**
     * The layout id doubles as the view type, which lets onCreateViewHolder inflate viewType
     * directly.
     */
    override fun getItemViewType(position: Int) =
        if (courses.isEmpty()) R.layout.circle_teacher_video_list_item_empty else R.layout.circle_teacher_video_list_item

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The placeholder row has nothing to bind.
        if (courses.isEmpty()) return
        val bean = courses[position]
        ImageLoader.loadFromView(holder.itemView, AppUrls.toImageUrl(bean.cover), holder.itemView.findViewById<ImageView>(R.id.iv_cover))
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = bean.title
        // A new click listener is set on each bind, so a recycled view reports the course it now
        // shows.
        holder.itemView.setOnClickListener { listener.onItemClick(bean) }
    }
}
