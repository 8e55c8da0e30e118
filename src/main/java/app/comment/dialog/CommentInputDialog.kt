/*
 * Bottom-anchored dialog that collects comment text, posts it as a video comment or a reply, and
 * reports success to the caller. A show call stores the target ids and nickname, and the send
 * button's submitComment later passes them into the request. A commentId of 0 marks a top-level
 * comment, both for the input hint and for the flag given to the callback. Every close path goes
 * through the overridden dismiss, which hides the keyboard before the dialog closes.
 */
package app.comment.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.core.view.ViewCompat

import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.EditTextBack

import app.api.lesson.SaveVideoCommentRequest
import app.carousel.LoadingDialog
import app.fileutil.KeyboardUtils
import app.util.ToastUtil

/**
 * 视频评论输入框弹窗
 * 1.布局属性匹配键盘
 * 2.填写评论属性
 * 3.发送评论
 */
class CommentInputDialog(context: Context,
                         private val commentSuccess: (isFirst: Boolean) -> Unit) : Dialog(context) {

    /**
     * These target values stay at their defaults until showWithTarget assigns them; submitComment
     * reads id, toUserId and commentId, while nickName only feeds the reply hint.
     */
    private var id = 0
    private var toUserId = 0
    private var commentId = 0
    private var nickName = ""

    // 加载进度弹窗
    private val loadingProgress by lazy { LoadingDialog(context) }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent) // 背景透明
        window?.setGravity(Gravity.BOTTOM) // 底部显示

        // 给弹窗设置布局
        val view = layoutInflater.inflate(R.layout.video_comment_input_dialog, null)
        // The full display width with WRAP_CONTENT height makes the input bar span the screen edge
        // to edge at the bottom.
        val width = context.resources.displayMetrics.widthPixels
        // Full screen width, height fits the content.
        val attr = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        setContentView(view, attr)

        // 设置弹窗可取消，且按外部可取消
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        // 设置背景透明度
        val params = window?.attributes
        // A zero dim amount leaves the content behind the dialog undimmed.
        params?.dimAmount = 0f
        // 弹出框总是可见
        params?.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        window?.attributes = params

        findViewById<TextView>(R.id.btn_send).setOnClickListener {
            submitComment()
        }

        // The field's back listener routes to the overridden dismiss, so the keyboard is hidden
        // first there too.
        findViewById<EditTextBack>(R.id.et_comment).setOnBackListener({
            dismiss()
        })

        ViewCompat.requestApplyInsets(findViewById<EditTextBack>(R.id.et_comment))
    }

    private fun submitComment() {
        val etComment = findViewById<EditTextBack>(R.id.et_comment)
        val content = etComment.text.toString().trim()
        // Blank or whitespace-only input returns without sending a request or showing the loading
        // dialog.
        if (content.isEmpty()) {
            return
        }
        loadingProgress.show()
        // 发送网络请求上传评论
        SaveVideoCommentRequest(id, content, toUserId, commentId)
            .onSuccess { _, data, _ ->
                loadingProgress.dismiss()
                // On success the field is cleared so a later show starts empty. commentSuccess
                // runs before the posted dismiss executes, and it receives true only for a
                // top-level comment (commentId 0).
                if (data.isSuccess()) {
                    findViewById<EditTextBack>(R.id.et_comment).setText("")
                    findViewById<EditTextBack>(R.id.et_comment).post {
                        dismiss()
                    }
                    commentSuccess(commentId == 0)
                }
                else {
                    ToastUtil.show(data.message())
                }
            }
            .onFailure {
                // The loading dialog is closed on every outcome; on failure or a non-success
                // response the dialog stays open with its text, so it can be resent.
                loadingProgress.dismiss()
                ToastUtil.show(it.message)
            }
            .executePost()
    }

    // 重写dismiss()时先把键盘隐藏,再关闭弹窗
    override fun dismiss() {
        // The first post defers the keyboard hide to a later message-loop pass, and the nested
        // post delays super.dismiss by one more pass, so the hide request is issued while the
        // dialog window is still showing.
        findViewById<EditTextBack>(R.id.et_comment).post {
            KeyboardUtils.hideKeyboard(findViewById(R.id.et_comment))
            findViewById<EditTextBack>(R.id.et_comment).post {
                super.dismiss()
            }
        }
    }

    fun showForVideo(coursesVideoId: Int) {
        // Zero toUserId and commentId make this a top-level comment on the video, with the default
        // hint.
        showWithTarget(coursesVideoId, 0, 0, "")
    }

    fun showWithTarget(id: Int, toUserId: Int, commentId: Int, nickName: String) {
        // The dialog is shown before the fields are set; the keyboard and hint work is posted, so
        // it runs on a later pass after the show.
        super.show()

        this.id = id
        this.toUserId = toUserId
        this.commentId = commentId
        this.nickName = nickName
        findViewById<EditTextBack>(R.id.et_comment).post {
            KeyboardUtils.showKeyboard(findViewById(R.id.et_comment))
            if (commentId == 0) {
                findViewById<EditTextBack>(R.id.et_comment).hint = "请输入评论"
            }
            else {
                findViewById<EditTextBack>(R.id.et_comment).hint = "回复 $nickName"
            }
        }
    }

}
