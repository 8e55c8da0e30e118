/*
 * A comment entry dialog that sits at the bottom of the screen, fills its width, does not dim the
 * screen behind it and keeps the keyboard up. Callers open it with showComment, which stores the
 * circle, post, user and target comment ids and picks the input hint. The send button then posts
 * the trimmed text with those ids through CommentRequest. CommentListener is told when a send
 * starts and when it ends, and a successful send clears the field, closes the dialog and
 * broadcasts through PostReceiver.
 */
package app.circle.comment.adapter

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import app.api.request.CommentRequest
import app.circle.post.broadcast.PostReceiver
import app.util.ToastUtil
import androidx.core.view.ViewCompat
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.EditTextBack

/**
 * onListener is notified true before every request and false in both the success and failure
 * callbacks, so a busy state it shows is always cleared.
 */
class CommentInputDialog(val activity: Activity, val onListener: CommentListener) :
    Dialog(activity) {
    private var postsId = 0
    private var userId = 0
    private var commentId = 0
    private var circleId = 0
    private var nickName = ""

    interface CommentListener {
        fun onSendStateChanged(isSending: Boolean)
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)//去除边框背景
        window?.setGravity(Gravity.BOTTOM)//置底部

        setContentView(
            layoutInflater
                .inflate(R.layout.circle_posts_comment_input_dialog, null),
            ViewGroup.LayoutParams(
                context.resources.displayMetrics.widthPixels,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        val params = window?.attributes
        // A dimAmount of 0 leaves the content behind the dialog undimmed.
        params?.dimAmount = 0f
        params?.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        window?.attributes = params

        findViewById<TextView>(R.id.btn_send).setOnClickListener {
            sendComment()
        }

        // The back key is caught by the input field itself, so a single press closes the dialog.
        findViewById<EditTextBack>(R.id.et_comment).setOnBackListener(object : EditTextBack.OnBackListener{
            override fun onBack(editText: EditText) {
                dismiss()
            }
        })

        // Asks for window insets to be dispatched to the input field again after the layout is
        // set.
        ViewCompat.requestApplyInsets(findViewById<EditTextBack>(R.id.et_comment))

        nickName = ""
    }


    private fun sendComment() {
        val itemComment = findViewById<EditTextBack>(R.id.et_comment).text.toString().trim()
        // Blank or whitespace-only input sends nothing and leaves the listener untouched.
        if (itemComment.isEmpty()) return
        onListener.onSendStateChanged(true)
        // Uses the ids stored by the last showComment call, which stay 0 if it was never called.
        CommentRequest(circleId, postsId, itemComment, userId, commentId).onSuccess { json, data, baseApi ->
            onListener.onSendStateChanged(false)

            if (data.isSuccess) {
                findViewById<EditTextBack>(R.id.et_comment).setText("")
                // The dismiss is posted to the field's message queue, so it runs after this
                // callback returns instead of inside it.
                findViewById<EditTextBack>(R.id.et_comment).post {
                    dismiss()
                }
                PostReceiver.sendAddComment(context)
            } else {
                ToastUtil.show(data.message)
            }
        }.onFailure {
            onListener.onSendStateChanged(false)
            // The typed text is kept on failure so the user can resend it.
            ToastUtil.show("内容发送失败，请重新发送")
        }.executePost()
    }


    fun showComment(circleId: Int, postsId: Int, userId: Int, commentId: Int, nickName: String) {
        // A finishing activity cannot host a new dialog window, so the call returns before showing
        // it or storing any ids.
        if (activity.isFinishing) return
        super.show()
        this.postsId = postsId
        this.userId = userId
        this.commentId = commentId
        this.nickName = nickName
        this.circleId = circleId

        // A commentId of 0 means a comment on the post itself; any other value is a reply, and the
        // hint then includes nickName.
        if (commentId == 0) {
            this.findViewById<EditTextBack>(R.id.et_comment)
                .setHint(R.string.circle_posts_comment_input_hint)
        } else {
            this.findViewById<EditTextBack>(R.id.et_comment)
                .setHint(
                    context.resources.getString(
                        R.string.circle_posts_comment_reply_input_hint,
                        nickName
                    )
                )
        }
    }

    override fun dismiss() {
        super.dismiss()
    }
}
