package com.talraro.huixue.japan.ui.circle.classes.answer.send

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import app.data.request.SubmitTaskRequest
import app.fileutil.DensityUtil
import app.imageloader.ImageLoader
import app.lib.core.base.data.bean.answer.AnswerData
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.media.image.select.SelectImageActivity
import java.io.File

/** 打卡: a class task on top, then the answer's text and pictures. */
class SendAnswerActivity : StatusBarActivity() {

    companion object {
        /** The request code the answer screen is started with; RESULT_OK once the answer is sent. */
        const val requestCode = 3101
        /**
         * The request code for the picture picker started from this screen.
         */
        private const val pictureRequest = 3102
        private const val questionKey = "intent_question"

        fun start(activity: Activity, question: AnswerData.Question) {
            val intent = Intent(activity, SendAnswerActivity::class.java)
            intent.putExtra(questionKey, question)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Read on first use. start() puts a Question here, and the cast throws if the extra is missing
     * or of another type.
     */
    private val question by lazy { intent.getSerializableExtra(questionKey) as AnswerData.Question }
    /**
     * File paths of the picked pictures. Each picker result replaces the whole list.
     */
    private val pictures = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.classes_send_answer_activity)
        setDarkStatusBar(true)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<SendAnswerView>(R.id.sendAnswerView).setQuestionBean(question)
        findViewById<View>(R.id.btn_picture).setOnClickListener {
            // The current list is handed to the picker, and its result replaces the list.
            SelectImageActivity.startSelectWithDefaultMax(this, pictureRequest, pictures)
        }
        findViewById<View>(R.id.btn_send).setOnClickListener { send() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick leaves the previous pictures in place.
        if (requestCode == pictureRequest && resultCode == RESULT_OK) {
            findViewById<LinearLayout>(R.id.ll_pictures).showPicked(pictures, data)
        }
    }

    private fun send() {
        val text = findViewById<EditText>(R.id.et_answer).text.toString().trim()
        // An answer needs text or at least one picture.
        if (text.isEmpty() && pictures.isEmpty()) {
            ToastUtil.show(getString(R.string.class_answer_empty))
            return
        }
        // state: what the answer carries besides its text, as a task's attachment type
        val state = if (pictures.isEmpty()) 0 else AnswerData.Question.types.pictureType()
        setLoadingVisible(true)
        SubmitTaskRequest(question.typeName(), question.className, question.id, text, state, pictures.map { File(it) })
            .onSuccess { _, data, _ ->
                setLoadingVisible(false)
                if (data.isSuccess) {
                    ToastUtil.show(getString(R.string.class_answer_sent))
                    // RESULT_OK is set only after the server accepts. The caller receives it under
                    // requestCode.
                    setResult(RESULT_OK)
                    finish()
                } else {
                    ToastUtil.show(data.message)
                }
            }.onFailure {
                setLoadingVisible(false)
                ToastUtil.show(it.message)
            }.withActivity(this).executePost()
    }
}

/**
 * Takes the picker's result as [pictures] and shows them in this row. The picker hands back the
 * list it was given, so the result is copied before [pictures] is cleared.
 */
internal fun LinearLayout.showPicked(pictures: ArrayList<String>, data: Intent?) {
    // A missing result or list gives an empty copy, which clears the pictures.
    val picked = data?.getStringArrayListExtra(SelectImageActivity.result_selectList).orEmpty().toList()
    pictures.clear()
    pictures.addAll(picked)
    showPictureFiles(pictures)
}

/** Thumbnails of the picked pictures (file paths) in this row. */
internal fun LinearLayout.showPictureFiles(paths: List<String>) {
    // The row is rebuilt from scratch, so pictures dropped from the list disappear too.
    removeAllViews()
    // Thumbnails are 64 dp square. A gap of size / 8 makes 8 dp between them.
    val size = DensityUtil.dp2px(context, 64f)
    paths.forEach {
        val image = ImageView(context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        image.layoutParams = LinearLayout.LayoutParams(size, size).apply { marginEnd = size / 8 }
        ImageLoader.loadFromView(this, it, image)
        addView(image)
    }
}
