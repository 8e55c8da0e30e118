/*
 * Draws one month as a Sunday-first grid and marks the days returned by ClassTaskCalendarRequest
 * for the stored class id, year, month and type. year and month start at the current month, kept
 * 1-based, and change only through the month picker, which then calls refresh. Callers set the
 * class id and type, then call refresh. init draws an empty grid so the view is not blank before
 * the first load. The listener is told the month shown and when loading starts and ends.
 */
package com.talraro.huixue.japan.ui.circle.classes.sign.record

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.data.request.ClassTaskCalendarRequest
import app.ui.monthpicker.MonthPickerDialog
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import java.util.Calendar

/** One month of days with the user's check-in days marked; a tap on the month picks another. */
class CalendarView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface Listener {
        fun onLoading(visible: Boolean)
        fun onMonthSelected(year: Int, month: Int)
    }

    private var listener: Listener? = null
    private var classId = 0
    private var type = ""
    private var year = Calendar.getInstance().get(Calendar.YEAR)
    /**
     * Calendar.MONTH is 0-based, so 1 is added here, and showMonth subtracts it again when
     * building the date.
     */
    private var month = Calendar.getInstance().get(Calendar.MONTH) + 1

    private val monthPicker by lazy {
        MonthPickerDialog(context as Activity, object : MonthPickerDialog.OnMonthSelectListener {
            override fun onMonthSelected(year: Int, month: Int) {
                this@CalendarView.year = year
                this@CalendarView.month = month
                refresh()
            }
        })
    }

    init {
        orientation = VERTICAL
        inflate(context, R.layout.classes_sign_in_record_calendar_view, this)
        findViewById<TextView>(R.id.tv_yearMonth).setOnClickListener { monthPicker.show() }
        // Shows the current month with no marks before any data has loaded.
        showMonth(emptyList())
    }

    fun setOnListener(listener: Listener) {
        this.listener = listener
    }

    fun setClassId(classId: Int) {
        this.classId = classId
    }

    fun setType(type: String) {
        this.type = type
    }

    /** Shows the month, hands it to the listener, then marks the days checked in. */
    fun refresh() {
        // Clears the marks at once, so the previous month's days never show on the new month while
        // it loads.
        showMonth(emptyList())
        listener?.onMonthSelected(year, month)
        listener?.onLoading(true)
        ClassTaskCalendarRequest(classId, year, month, type).onSuccess { _, data, _ ->
            listener?.onLoading(false)
            // A null list draws the month with no marks.
            if (data.isSuccess) showMonth(data.data.orEmpty()) else ToastUtil.show(data.message)
        }.onFailure {
            listener?.onLoading(false)
            ToastUtil.show(it.message)
        }.withView(this).executePost()
    }

    /** A week a row from Sunday: blanks before the 1st, then each day, the checked ones marked. */
    private fun showMonth(checkedDays: List<Int>) {
        findViewById<TextView>(R.id.tv_yearMonth).text = context.getString(R.string.class_calendar_month, year, month)
        val grid = findViewById<GridLayout>(R.id.gridLayout)
        grid.removeAllViews()
        // clear() drops the current time and every other field, so the calendar holds exactly the
        // 1st of the month.
        val first = Calendar.getInstance().apply { clear(); set(year, month - 1, 1) }
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so blanks is 0 to 6. A month whose 1st
        // is a Wednesday (4) gets 3 blanks.
        val blanks = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
        // Cells = blanks + days in the month; e.g. 3 + 31 = 34 cells, which fill 5 rows.
        for (i in 0 until blanks + first.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            val cell = TextView(context)
            cell.gravity = Gravity.CENTER
            // Cell i goes in row i / 7 and column i % 7, so i = 10 lands in row 1, column 3. Width
            // 0 with weight 1 gives all seven columns the same width.
            cell.layoutParams = GridLayout.LayoutParams(GridLayout.spec(i / 7), GridLayout.spec(i % 7, 1f)).apply { width = 0 }
            if (i >= blanks) {
                // Cell i holds day i − blanks + 1; with 3 blanks, i = 3 is day 1.
                val day = i - blanks + 1
                cell.text = day.toString()
                cell.isSelected = day in checkedDays
                if (cell.isSelected) cell.setBackgroundResource(R.drawable.classes_calendar_day_checked)
            }
            grid.addView(cell)
        }
    }
}
