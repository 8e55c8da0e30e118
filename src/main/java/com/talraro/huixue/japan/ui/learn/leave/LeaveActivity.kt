/*
 * Lets the user pick lessons of the class to ask leave for and send them with a remark. The class
 * id comes from loadUserClass, and then the lesson list is loaded for that class. The adapter's
 * check boxes record the picked lesson ids in a set, which submit sends along with the trimmed
 * remark. loadUserClass is also used by the attendance screen: it takes the first class the class
 * list returns and passes its id on, or hides the loading and shows why.
 */
package com.talraro.huixue.japan.ui.learn.leave

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.lesson.LessonVideoListRequest
import app.api.lesson.MyClassListRequest
import app.api.lesson.bean.LessonBean
import app.school.request.AddClassDutyRequest
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.TitleBarView

/** 请假: asks leave for lessons of the user's class, with the reason (AddClassDutyRequest). */
class LeaveActivity : StatusBarActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, LeaveActivity::class.java))
        }
    }

    private var classId = 0
    private val lessons = ArrayList<LessonBean>()
    /**
     * Ids of the checked lessons. A LinkedHashSet keeps each id once and in the order it was
     * checked, and submit sends them in that order.
     */
    private val checked = LinkedHashSet<Int>()
    private val adapter = LessonAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_leave_activity)
        setDarkStatusBar(true)
        findViewById<TitleBarView>(R.id.titleBarView).setTitle(getString(R.string.main_mine_btn_leave))
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@LeaveActivity)
            adapter = this@LeaveActivity.adapter
        }
        findViewById<Button>(R.id.btn_submit).setOnClickListener { submit() }
        // Shown before the class lookup. loadUserClass hides it when there is no class, and
        // loadLessons hides it once the lessons return.
        setLoadingVisible(true)
        loadUserClass {
            classId = it
            loadLessons()
        }
    }

    private fun loadLessons() {
        // The classId here is the one loadUserClass has just set.
        LessonVideoListRequest(classId, 1).onSuccess { _, data, _ ->
            setLoadingVisible(false)
            if (data.isSuccess) {
                lessons.clear()
                // A successful response without lessons leaves the list empty.
                data.data?.lessons?.let { lessons.addAll(it) }
                adapter.notifyDataSetChanged()
            } else {
                ToastUtil.show(data.message)
            }
        }.onFailure {
            setLoadingVisible(false)
            ToastUtil.show(it.message)
        }.withActivity(this).executePost()
    }

    private fun submit() {
        // The remark is trimmed, so a remark of only spaces is sent as an empty string.
        val remark = findViewById<EditText>(R.id.et_remark).text.toString().trim()
        setLoadingVisible(true)
        AddClassDutyRequest(classId, checked.toList(), remark).onSuccess { _, data, _ ->
            setLoadingVisible(false)
            if (data.isSuccess) {
                ToastUtil.show(getString(R.string.mine_leave_sent))
                // The screen closes only on success. On a failed response it stays open with its
                // checks and remark.
                finish()
            } else {
                ToastUtil.show(data.message)
            }
        }.onFailure {
            setLoadingVisible(false)
            ToastUtil.show(it.message)
        }.withActivity(this).executePost()
    }

    private inner class LessonAdapter : RecyclerView.Adapter<LessonAdapter.Holder>() {
        inner class Holder(val checkBox: CheckBox) : RecyclerView.ViewHolder(checkBox)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.learn_leave_list_item, parent, false) as CheckBox)

        override fun getItemCount() = lessons.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val lesson = lessons[position]
            // The holder may be recycled from another lesson, so its old listener is cleared first
            // to stop the next lines from changing that lesson's entry. E.g. a holder last bound
            // to checked lesson 5 is rebound to unchecked lesson 7: setting isChecked to false
            // would otherwise remove 5 from checked.
            holder.checkBox.setOnCheckedChangeListener(null)
            holder.checkBox.text = "${lesson.name}  ${lesson.time}"
            holder.checkBox.isChecked = lesson.id in checked
            holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) checked.add(lesson.id) else checked.remove(lesson.id)
            }
        }
    }
}

/**
 * Looks up the user's class, the first one the class list gives as on the learn tab, and hands its
 * id to [onClass]; without one the loading is hidden and the reason shown.
 */
internal fun StatusBarActivity.loadUserClass(onClass: (Int) -> Unit) {
    MyClassListRequest().onSuccess { _, data, _ ->
        val bean = data.data?.firstOrNull()
        if (data.isSuccess && bean != null) {
            // The callback owns the rest of the flow, including hiding any loading indicator the
            // caller showed.
            onClass(bean.classId)
        } else {
            setLoadingVisible(false)
            // A successful response with an empty class list shows the no-class message. A failed
            // response shows the server's message.
            ToastUtil.show(if (data.isSuccess) getString(R.string.mine_no_class) else data.message)
        }
    }.onFailure {
        setLoadingVisible(false)
        ToastUtil.show(it.message)
    }.withActivity(this).executePost()
}
