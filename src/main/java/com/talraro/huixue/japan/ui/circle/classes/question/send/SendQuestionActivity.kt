/*
 * Collects a new class task for one class. The class and picture come back from child screens
 * through onActivityResult, told apart by the two request codes; the type comes from a dialog and
 * the deadline from a date picker. Each choice waits in a field until send checks them in a fixed
 * order and posts a TaskRequest. The screen closes only when the server reports success; on an
 * error it stays open with the form intact.
 */
package com.talraro.huixue.japan.ui.circle.classes.question.send

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.circle.question.select.TypeSelectDialog
import app.data.request.ClassData
import app.data.request.TaskRequest
import app.imageloader.ImageLoader
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.media.image.select.SelectImageActivity
import java.io.File
import java.util.Calendar
import java.util.Date

/** 发布任务 (teachers): to one of their classes, of one type, with a theme, text, deadline and a picture. */
class SendQuestionActivity : StatusBarActivity() {

    /**
     * These request codes are how onActivityResult tells the class picker from the image picker,
     * so the two values must differ.
     */
    private val classRequest = 1
    private val pictureRequest = 2
    private var classEntry: ClassData.ClassEntry? = null
    /**
     * Empty means no type has been chosen yet, and send refuses to post until one is.
     */
    private var type = ""
    private var endTime: Date? = null
    private var picture: String? = null

    /**
     * Built lazily on the first tap of the type button, after onCreate has set the content view,
     * so the callback's findViewById finds the button.
     */
    private val typeDialog by lazy {
        TypeSelectDialog(this, object : TypeSelectDialog.OnTypeSelectListener {
            override fun onTypeSelected(type: String) {
                this@SendQuestionActivity.type = type
                findViewById<TextView>(R.id.btn_type).text = type
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.classes_send_question_activity)
        setDarkStatusBar(true)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_class).setOnClickListener { SelectClassActivity.start(this, classRequest) }
        // Passes the current choice, which is empty before the first pick.
        findViewById<View>(R.id.btn_type).setOnClickListener { typeDialog.showSelected(type) }
        findViewById<View>(R.id.btn_endTime).setOnClickListener { pickEndTime() }
        findViewById<View>(R.id.btn_picture).setOnClickListener {
            SelectImageActivity.startSelect(this, 1, pictureRequest, arrayListOf())
        }
        findViewById<View>(R.id.btn_send).setOnClickListener { send() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or a missing result leaves the earlier choice as it was.
        if (resultCode != RESULT_OK || data == null) return
        if (requestCode == classRequest) {
            // The picker returns the whole class entry, and both its id and its name are later
            // sent with the task.
            val entry = data.getSerializableExtra(SelectClassActivity.resultKey) as ClassData.ClassEntry
            classEntry = entry
            findViewById<TextView>(R.id.btn_class).text = entry.name
        } else if (requestCode == pictureRequest) {
            // Only the first returned path is kept; a missing or empty list sets picture to null.
            picture = data.getStringArrayListExtra(SelectImageActivity.result_selectList)?.firstOrNull()
            ImageLoader.loadFromActivity(this, picture, findViewById<ImageView>(R.id.iv_picture))
        }
    }

    /** The task ends at the end of the day picked. */
    private fun pickEndTime() {
        val now = Calendar.getInstance()
        DatePickerDialog(this, { _, year, month, day ->
            endTime = Calendar.getInstance().apply { set(year, month, day, 23, 59, 59) }.time
            // DatePicker months are 0-based, so March arrives as 2 and is shown as 3.
            findViewById<TextView>(R.id.btn_endTime).text = getString(R.string.class_task_end_date, year, month + 1, day)
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun send() {
        val theme = findViewById<EditText>(R.id.et_theme).text.toString().trim()
        val content = findViewById<EditText>(R.id.et_content).text.toString().trim()
        // The checks run class, type, theme, then deadline, and the first one missing shows its
        // hint and stops. send returns Unit, so toast's result can be used with return here.
        val entry = classEntry ?: return toast(R.string.class_send_select_class)
        if (type.isEmpty()) return toast(R.string.class_send_select_type)
        if (theme.isEmpty()) return toast(R.string.class_send_theme_hint)
        val end = endTime ?: return toast(R.string.class_send_select_end)
        setLoadingVisible(true)
        // Content is optional and blank text is sent as null; the start time is the moment of
        // sending; the picture goes as a File only if one was picked.
        TaskRequest(entry.id, entry.name, theme, type, content.ifEmpty { null }, Date(), end, picture?.let { File(it) })
            .onSuccess { _, data, _ ->
                setLoadingVisible(false)
                if (data.isSuccess) {
                    toast(R.string.class_send_done)
                    finish()
                } else {
                    ToastUtil.show(data.message)
                }
            }.onFailure {
                // Loading is hidden on both paths, so the user can correct the form and send
                // again.
                setLoadingVisible(false)
                ToastUtil.show(it.message)
            }.withActivity(this).executePost()
    }

    private fun toast(text: Int) = ToastUtil.show(getString(text))
}
