/*
 * Shows a class's lessons with their times. start passes the class id as an extra. onCreate wires
 * the list, shows the loading indicator and requests the lessons for that class. The result is
 * appended to the list the adapter reads, and the indicator is hidden on either outcome.
 */
package com.talraro.huixue.japan.ui.learn.schedule

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.lesson.LessonVideoListRequest
import app.api.lesson.bean.LessonBean
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.TitleBarView

/** A class's schedule: its lessons and when each is held. */
class ScheduleActivity : StatusBarActivity() {

    /**
     * LessonAdapter reads this list, which is filled only by the single request in onCreate.
     */
    private val lessons = ArrayList<LessonBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_schedule_activity)
        setDarkStatusBar(true)
        findViewById<TitleBarView>(R.id.titleBarView).title = getString(R.string.learn_schedule)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = LessonAdapter()

        setLoadingVisible(true)
        // A missing extra requests class id 0.
        LessonVideoListRequest(intent.getIntExtra(CLASS_ID_EXTRA, 0), 1).onSuccess { _, data, _ ->
            setLoadingVisible(false)
            if (data.isSuccess) {
                // Appended without clearing, which works only because this request runs once per
                // screen. A response without lessons adds nothing.
                lessons.addAll(data.data?.lessons ?: emptyList())
                recyclerView.adapter?.notifyDataSetChanged()
            } else {
                ToastUtil.show(data.message)
            }
        }.onFailure {
            // On failure the list stays empty and only the error message shows.
            setLoadingVisible(false)
            ToastUtil.show(it.message)
        }.withActivity(this).executePost()
    }

    private inner class LessonAdapter : RecyclerView.Adapter<LessonAdapter.Holder>() {
        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.tv_name)
            val time: TextView = view.findViewById(R.id.tv_time)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.learn_schedule_item, parent, false))

        override fun getItemCount() = lessons.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // Each row shows the lesson's name and time as the bean holds them, with no
            // formatting.
            holder.name.text = lessons[position].name
            holder.time.text = lessons[position].time
        }
    }

    companion object {
        private const val CLASS_ID_EXTRA = "intent_classId"

        fun start(context: Context, classId: Int) {
            context.startActivity(Intent(context, ScheduleActivity::class.java).putExtra(CLASS_ID_EXTRA, classId))
        }
    }
}
