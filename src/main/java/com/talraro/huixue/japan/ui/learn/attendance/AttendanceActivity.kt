/*
 * Shows the user's attendance records for a day range that starts as the first to the last day of
 * the current month. The class id comes from loadUserClass. Until it arrives the range can be
 * changed but no request is sent, and its arrival fires the first load. Each pick of a begin or
 * end day rewrites both date labels and reloads the list from the server. The reload replaces the
 * records the adapter reads.
 */
package com.talraro.huixue.japan.ui.learn.attendance

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.school.request.AttendanceRequest
import app.school.request.bean.AttendanceBean
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.TitleBarView
import com.talraro.huixue.japan.ui.learn.leave.loadUserClass
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** 考勤: the user's attendance at the lessons of the user's class between two days (this month at first). */
class AttendanceActivity : StatusBarActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AttendanceActivity::class.java))
        }
    }

    private var classId = 0
    /**
     * Only the day of month is changed, so both ends keep the clock time at which the screen was
     * created, and the request gets those exact instants.
     */
    private val begin = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) }
    /**
     * getActualMaximum follows the month's length, e.g. 30 in a 30-day month and 28 or 29 in
     * February.
     */
    private val end = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH)) }
    /**
     * RecordAdapter reads this list directly. It is refilled only after a successful response.
     */
    private val records = ArrayList<AttendanceBean>()
    private val adapter = RecordAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_attendance_activity)
        setDarkStatusBar(true)
        findViewById<TitleBarView>(R.id.titleBarView).setTitle(getString(R.string.main_mine_btn_attendance))
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@AttendanceActivity)
            adapter = this@AttendanceActivity.adapter
        }
        findViewById<TextView>(R.id.tv_beginTime).setOnClickListener { pickDay(begin) }
        findViewById<TextView>(R.id.tv_endTime).setOnClickListener { pickDay(end) }
        showDays()
        loadUserClass {
            classId = it
            loadRecords()
        }
    }

    /**
     * Edits the given Calendar in place, so passing begin or end decides which end of the range
     * moves. The dialog opens on that calendar's current day. The month from the dialog is
     * zero-based like Calendar's, so it is set unchanged.
     */
    private fun pickDay(day: Calendar) {
        DatePickerDialog(this, { _, year, month, dayOfMonth ->
            day.set(year, month, dayOfMonth)
            showDays()
            loadRecords()
        }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun showDays() {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        findViewById<TextView>(R.id.tv_beginTime).text = format.format(begin.time)
        findViewById<TextView>(R.id.tv_endTime).text = format.format(end.time)
    }

    private fun loadRecords() {
        // Zero means loadUserClass has not delivered a class yet, e.g. when a day is picked before
        // the class list returns. The load is skipped here and runs later with the picked days
        // when the class arrives.
        if (classId == 0) return
        setLoadingVisible(true)
        AttendanceRequest(classId, begin.time, end.time).onSuccess { _, data, _ ->
            setLoadingVisible(false)
            if (data.isSuccess) {
                records.clear()
                // A successful response with no data leaves the list empty.
                data.data?.let { records.addAll(it) }
                adapter.notifyDataSetChanged()
                // Set only after a successful load, so a failed reload leaves the previous records
                // and empty label as they were.
                findViewById<View>(R.id.tv_empty).visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
            } else {
                ToastUtil.show(data.message)
            }
        }.onFailure {
            setLoadingVisible(false)
            ToastUtil.show(it.message)
        }.withActivity(this).executePost()
    }

    private inner class RecordAdapter : RecyclerView.Adapter<RecordAdapter.Holder>() {
        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.tv_name)
            val time: TextView = view.findViewById(R.id.tv_time)
            val state: TextView = view.findViewById(R.id.tv_state)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.learn_attendance_list_item, parent, false))

        override fun getItemCount() = records.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val record = records[position]
            holder.name.text = record.lessonName
            holder.time.text = record.time
            // getOrElse uses the state number as an index into the string array. A negative state,
            // or one at or past the array's end, shows an empty label instead of throwing.
            holder.state.text = resources.getStringArray(R.array.mine_attendance_states).getOrElse(record.state) { "" }
        }
    }
}
