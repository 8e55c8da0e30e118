/*
 * A full-width dialog anchored to the bottom of the screen for writing a comment, or a reply to a
 * comment, on an answer. showReplyTo stores the answer, target-user and comment ids, shows the
 * dialog, raises the keyboard and sets the hint. The send button posts the trimmed text through
 * CommentReplyRequest with those stored ids. On success it clears the field, closes the dialog and
 * opens the answer detail. Back in the edit field and every close go through the overridden
 * dismiss, which hides the keyboard before the window goes away.
 */
package app.qa.comment

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import app.carousel.LoadingDialog
import app.dongtai.request.CommentReplyRequest
import app.fileutil.KeyboardUtils
import app.network.route.target.Navigation
import app.user.UserManager
import app.util.ToastUtil
import androidx.core.view.ViewCompat
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.EditTextBack
import kotlinx.android.synthetic.main.qa_answer_comment_input_dialog.*

class CommentInputDialog : Dialog {


    // These ids stay 0 until showReplyTo sets them, and submit sends whatever values were stored
    // last.
    private var answerId = 0
    private var toUserId = 0
    private var commentId = 0
    constructor(context: Context) : super(context) {
        // Android requires window features to be requested before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setGravity(Gravity.BOTTOM)
        val view = layoutInflater.inflate(R.layout.qa_answer_comment_input_dialog, null)
        val screenWidth = context.resources.displayMetrics.widthPixels
        setContentView(view, ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT))
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        val attr = window?.attributes   // 获取dialog的window属性
        attr?.dimAmount = 0.0f            // 去掉后面灰度蒙层

        // With ALWAYS_VISIBLE, the soft keyboard is asked for each time this window gains focus.
        attr?.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        window?.attributes = attr

        btn_send.setOnClickListener {
            submit()
        }
        // Back pressed inside the edit field routes into the overridden dismiss, so the keyboard
        // is hidden first.
        et_comment.setOnBackListener(object: EditTextBack.OnBackListener {
            override fun onBack(editText: EditText) {
                dismiss()
            }
        })
        ViewCompat.requestApplyInsets(et_comment)
    }

    private fun submit() {
        val content = et_comment.text.toString().trim()
        // Whitespace-only input is trimmed to empty, so it returns silently with no request and no
        // message.
        if (content.isEmpty()) {
            return
        }
        val loading = LoadingDialog(context)
        loading.show()
        CommentReplyRequest(answerId, content, toUserId, commentId)
                .onSuccess { json, data, baseApi ->
                    loading.dismiss()
                    // A delivered response can still be rejected by the server; that message is
                    // toasted and the dialog stays open with the text kept.
                    if (data.isSuccess()) {
                        et_comment.setText("")
                        et_comment.post {
                            dismiss()
                        }
                        Navigation.openAnswerDetail(context, answerId)
                    } else {
                        ToastUtil.show(data.getMessage())
                    }
                }.onFailure {
                    loading.dismiss()
                    ToastUtil.show("内容发送失败，请重新发送")
                }.executePost()
    }

    // The nested posts hide the keyboard on one message-loop pass and close the window on a later
    // pass, so the edit field is still showing when the hide is requested.
    override fun dismiss() {
        et_comment.post {
            KeyboardUtils.hideKeyboard(et_comment)
            et_comment.post {
                super.dismiss()
            }
        }
    }

    // The ids are stored before the check, so a rejected call still overwrites them. The dialog
    // opens only if answerId and toUserId are both above 0. A commentId of 0 means a top-level
    // comment hint; any other value means a reply hint naming nickName, or the current user's
    // nickname when nickName is empty, or "" when there is no user info.
    fun showReplyTo(answerId: Int, toUserId: Int, nickName: String = "", commentId: Int = 0) {
        this.answerId = answerId
        this.toUserId = toUserId
        this.commentId = commentId
        if (answerId <= 0 || toUserId <= 0) {
            return
        }
        super.show()
        // Posting defers the keyboard and hint until the field belongs to a shown window.
        et_comment.post {
            KeyboardUtils.showKeyboard(et_comment)
            var hintText = ""
            if (commentId == 0) {
                hintText = context.getString(R.string.circle_posts_comment_input_hint)
            } else {
                val name = if (nickName.isEmpty()) { UserManager.instance.getUserInfo()?.nickname ?: "" } else { nickName }
                hintText = context.getString(R.string.circle_posts_comment_reply_input_hint, name)
            }
            et_comment.hint = hintText
        }
    }

}
