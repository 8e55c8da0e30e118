/*
 * Shows a dialog with two wheel pickers for choosing a year from 2016 to the current year and a
 * month, capped at the current month in the current year. The init block wires the buttons, stores
 * today's year and month as the starting selection and fills both wheels. Changing the year
 * rebuilds the month list. OK reads the labels under both wheels into selectYear and selectMonth,
 * then calls the listener.
 */
package app.ui.monthpicker

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.Window
import android.widget.TextView
import cn.carbswang.android.numberpickerview.library.NumberPickerView
import com.talraro.huixue.japan.R
import kotlinx.android.synthetic.main.classes_sign_in_record_select_month_popup_window.*
import java.util.Calendar

/**
 * 月份选择器
 */
class MonthPickerDialog(
    val activity: Activity,
    val onListener: OnMonthSelectListener
) : Dialog(activity) {

    private val startYear = 2016
    private val currentYear: Int
    private val currentMonth: Int

    var selectYear: Int
    var selectMonth: Int

    private val yearString = ArrayList<String>()
    private val monthString = ArrayList<String>()

    interface OnMonthSelectListener {
        fun onMonthSelected(year: Int, month: Int)
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        setContentView(
            LayoutInflater.from(context).inflate(
                R.layout.classes_sign_in_record_select_month_popup_window, null
            )
        )
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            dismiss()
            // Labels are parsed instead of using indices, because each list may repeat its range,
            // so an index does not map straight to a year or month.
            selectYear = yearString[np_year.value].toInt()
            selectMonth = monthString[np_month.value].toInt()
            onListener.onMonthSelected(selectYear, selectMonth)
        }

        // 获取当前年月
        val calendar = Calendar.getInstance()
        currentYear = calendar.get(Calendar.YEAR)
        currentMonth = calendar.get(Calendar.MONTH) + 1 // Calendar月份从0开始
        selectYear = currentYear
        selectMonth = currentMonth

        initPickers()
    }

    private fun padTwoDigits(value: Int): String =
        if (value < 10) "0$value" else "$value"

    private fun populateMonths() {
        monthString.clear()
        // Only the current year stops at the current month; e.g. in March of this year, months run
        // 01 to 03.
        val endMonth = if (yearString[np_year.value].toInt() == currentYear) currentMonth else 12
        var selectMonthIndex = 0
        // The range repeats until there are at least six entries, e.g. 01–03 becomes
        // 01,02,03,01,02,03. The index kept is the last entry matching selectMonth, or 0 if that
        // month is past endMonth.
        while (monthString.size <= 5) {
            for (i in 1..endMonth) {
                monthString.add(padTwoDigits(i))
                if (i == selectMonth) {
                    selectMonthIndex = monthString.size - 1
                }
            }
        }

        val npMonthDisplayedLen = np_month.maxValue - np_month.minValue + 1
        val npMonthValuesLen = (monthString.size - 1) - np_month.minValue + 1

        // When the list grows, the values are set before the larger range, and when it shrinks,
        // the range is cut first, so the range never runs past the values array.
        if (npMonthValuesLen > npMonthDisplayedLen) {
            np_month.displayedValues = monthString.toTypedArray()
            np_month.maxValue = monthString.size - 1
        } else {
            np_month.maxValue = monthString.size - 1
            np_month.displayedValues = monthString.toTypedArray()
        }
        np_month.value = selectMonthIndex
    }

    private fun populateYears() {
        yearString.clear()
        val endYear = currentYear
        var selectYearIndex = 0
        // This repeats the range the same way as the months, so a lone year such as 2016 yields
        // six 2016 entries.
        while (yearString.size <= 5) {
            for (i in startYear..endYear) {
                yearString.add(i.toString())
                if (i == selectYear) {
                    selectYearIndex = yearString.size - 1
                }
            }
        }

        val npYearDisplayedLen = np_year.maxValue - np_year.minValue + 1
        val npYearValuesLen = (yearString.size - 1) - np_year.minValue + 1

        if (npYearValuesLen > npYearDisplayedLen) {
            np_year.displayedValues = yearString.toTypedArray()
            np_year.maxValue = yearString.size - 1
        } else {
            np_year.maxValue = yearString.size - 1
            np_year.displayedValues = yearString.toTypedArray()
        }
        np_year.value = selectYearIndex

        np_year.setOnValueChangedListener { picker, oldVal, newVal ->
            populateMonths()
        }

        populateMonths()
    }

    private fun initPickers() {
        populateYears()
    }

    override fun show() {
        super.show()
        // Refills both wheels on each opening, so they show the last confirmed selection rather
        // than where the wheels were left after cancelling.
        initPickers()
    }
}
