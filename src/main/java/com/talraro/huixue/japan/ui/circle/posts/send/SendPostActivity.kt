/*
 * Lets a user publish a post of text and pictures to the circle whose id came in the start intent.
 * Picked picture paths are kept in pictures, which is handed to the image picker and to
 * showPicked, and read by send. A successful send broadcasts the new post, clears the form and
 * asks whether to leave.
 */
package com.talraro.huixue.japan.ui.circle.posts.send

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import app.api.request.PublishRequest
import app.circle.post.broadcast.PostReceiver
import app.circle.ui.CircleSendFinishDialog
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.media.image.select.SelectImageActivity
import com.talraro.huixue.japan.ui.circle.classes.answer.send.showPicked
import com.talraro.huixue.japan.ui.circle.classes.answer.send.showPictureFiles
import java.io.File

/** 发动态: text and pictures posted to a circle; the post lists load again to show it first. */
class SendPostActivity : StatusBarActivity() {

    companion object {
        /**
         * Request code matched in onActivityResult to recognise the picker's result.
         */
        private const val pictureRequest = 3201
        private const val circleIdKey = "intent_circleId"

        fun start(context: Context, circleId: Int) {
            val intent = Intent(context, SendPostActivity::class.java)
            intent.putExtra(circleIdKey, circleId)
            context.startActivity(intent)
        }
    }

    /**
     * Paths of the chosen pictures; the same list is passed to the picker as the current choice
     * and turned into Files when sending.
     */
    private val pictures = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.circle_posts_send_activity)
        setDarkStatusBar(true)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_picture).setOnClickListener {
            SelectImageActivity.startSelectWithDefaultMax(this, pictureRequest, pictures)
        }
        findViewById<View>(R.id.btn_send).setOnClickListener { send() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == pictureRequest && resultCode == RESULT_OK) {
            findViewById<LinearLayout>(R.id.ll_pictures).showPicked(pictures, data)
        }
    }

    private fun send() {
        val content = findViewById<EditText>(R.id.et_content).text.toString().trim()
        // Whitespace-only text counts as empty; a post needs either text or at least one picture.
        if (content.isEmpty() && pictures.isEmpty()) {
            ToastUtil.show(getString(R.string.circle_posts_send_empty))
            return
        }
        setLoadingVisible(true)
        // A missing circle id is sent as 0.
        PublishRequest(intent.getIntExtra(circleIdKey, 0), content, pictures.map { File(it) }, "")
            .onSuccess { _, data, _ ->
                setLoadingVisible(false)
                if (data.isSuccess) {
                    // Tells the post lists that a post was published, so attached lists reload
                    // their first page.
                    PostReceiver.sendPost(this)
                    // The form is emptied: cancel stays here for another post, OK goes back.
                    findViewById<EditText>(R.id.et_content).setText("")
                    pictures.clear()
                    // Redraws the picture row from the now empty list.
                    findViewById<LinearLayout>(R.id.ll_pictures).showPictureFiles(pictures)
                    CircleSendFinishDialog(this, object : CircleSendFinishDialog.FinishListener {
                        override fun onConfirm() = finish()
                    }).show()
                } else {
                    ToastUtil.show(data.message)
                }
            }.onFailure {
                setLoadingVisible(false)
                ToastUtil.show(it.message)
            }.withActivity(this).executePost()
    }
}
