/*
 * Shows a popup menu for one QuestionBean: show() dims the host activity, stores the bean in
 * currentBean, sets the follow label and places the window under the anchor view. The follow
 * button posts a follow or unfollow request based on isFollowed, then updates the bean, relabels
 * the button, broadcasts the new state and count, and closes after a short delay. The share button
 * closes the popup first, then fetches a link and passes it to ShareManager. A modal loading
 * dialog covers each request, and every success or failure callback hides it.
 */
package app.question.morepopup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import app.carousel.LoadingDialog
import app.dongtai.request.UnfollowQuestionRequest
import app.dongtai.request.FollowQuestionRequest
import app.dongtai.request.ShareQuestionRequest
import app.fileutil.DensityUtil
import app.moment.model.QuestionBean
import app.report.ReportPostsDialog
import app.share.ShareContent
import app.share.ShareImage
import app.share.ShareManager
import app.urls.AppUrls
import app.user.UserManager
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.account.login.LoginActivity
import lib.common.app.core.broadcast.question.follow.QuestionBroadcast

/**
 * Popup menu for one question: follow or unfollow, report, and share. Login is required for follow
 * and report but not for share. Show it with show(), which binds the question every button acts on.
 */
class QuestionMorePopup(private val context: Context) : PopupWindow(context) {
    private var currentBean: QuestionBean? = null

    /**
     * Lazy, so neither dialog is built until a report or a request first needs it.
     */
    private val reportPostsDialog by lazy { ReportPostsDialog(context) }
    private val loadingProgress by lazy { LoadingDialog(context) }

    private val followButton: TextView
    private val reportButton: View
    private val shareButton: View

    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.qa_question_more_popupwindow, null)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        // A background drawable, together with isOutsideTouchable and isFocusable, lets outside
        // touches and back presses close the popup.
        setBackgroundDrawable(ColorDrawable())

        followButton = contentView.findViewById(R.id.btn_follow)
        reportButton = contentView.findViewById(R.id.btn_report)
        shareButton = contentView.findViewById(R.id.btn_share)

        reportButton.setOnClickListener {
            // 举报
            if(UserManager.isLogin()){
                // Before show() has been called, currentBean is null and report, follow and share
                // do nothing.
                currentBean?.let {
                    reportPostsDialog.show(it.id)
                }
            }
            else{
                // Without login, the click opens the login screen and closes the popup instead of
                // acting on the question.
                context.startActivity(Intent(context, LoginActivity::class.java))
                dismiss()
            }
        }

        followButton.setOnClickListener {
            if (UserManager.isLogin()) {
                currentBean?.let {
                    toggleFollow(it)
                }
            } else {
                context.startActivity(Intent(context, LoginActivity::class.java))
                dismiss()
            }
        }

        shareButton.setOnClickListener {
            // Share closes the popup before the request starts, so only the loading dialog stays
            // visible while the link is fetched.
            dismiss()
            currentBean?.let {
                requestShareLink(it)
            }
        }

        // show() dims the host window to 0.7. Every dismiss path, including outside touches,
        // restores full alpha here.
        setOnDismissListener {
            setWindowAlpha(1f)
        }
    }


    /**
     * Keeps the popup open for 300 ms after a follow change, so the new label shows before the
     * window closes.
     */
    private fun dismissDelayed() {
        contentView.postDelayed({ dismiss() }, 300)
    }

    private fun toggleFollow(questionBean: QuestionBean) {
        // The bean's current flag picks the request, so each tap flips the state that the server
        // confirms.
        if (questionBean.isFollowed) {
            // 取消关注
            setLoadingVisible(true)

            UnfollowQuestionRequest(questionBean.id)
                .onSuccess { _, it, _ ->
                    setLoadingVisible(false)
                    if (it.isSuccess) {
                        questionBean.isFollowed = false
                        updateFollowButton(questionBean)
                        QuestionBroadcast.sendFollow(context, questionBean.id, false)
                        // The prefix decrement changes the bean before the value is sent, so a
                        // count of 5 is stored and broadcast as 4.
                        QuestionBroadcast.sendFollowCount(context, questionBean.id, --questionBean.followCount)
                        dismissDelayed()
                    } else {
                        // A response that arrives but is not successful leaves the bean and button
                        // unchanged and shows only the message.
                        ToastUtil.show(it.message)
                    }
                }
                .onFailure {
                    setLoadingVisible(false)
                    ToastUtil.show(it.message)
                }
                .executePost()
        } else {
            // 关注
            setLoadingVisible(true)

            FollowQuestionRequest(questionBean.id)
                .onSuccess { _, it, _ ->
                    setLoadingVisible(false)
                    if (it.isSuccess) {
                        questionBean.isFollowed = true
                        updateFollowButton(questionBean)

                        QuestionBroadcast.sendFollow(context, questionBean.id, true)
                        // The prefix increment stores and broadcasts the new count, for example 5
                        // becomes 6.
                        QuestionBroadcast.sendFollowCount(context, questionBean.id, ++questionBean.followCount)
                        dismissDelayed()
                    } else {
                        ToastUtil.show(it.message)
                    }
                }
                .onFailure {
                    setLoadingVisible(false)
                    ToastUtil.show(it.message)
                }
                .executePost()
        }
    }


    private fun setWindowAlpha(alpha: Float) {
        // Only an Activity context has a window to dim, so with any other context the alpha calls
        // do nothing.
        if (context is Activity) {
            val params = context.window.attributes
            params.alpha = alpha
            context.window.attributes = params
        }
    }


    private fun setLoadingVisible(visible: Boolean) {
        if (visible) {
            loadingProgress.show()
        } else {
            loadingProgress.dismiss()
        }
    }

    private fun shareToPlatform(url: String, question: QuestionBean){
        // 分享
        val image = if (question.pictureList.isNotEmpty()) {
            // The first picture is preferred over the student icon, and !! throws if that first
            // entry is null.
            question.pictureList[0]!!
        } else {
            AppUrls.toImageUrl(question.stuIcon)
        }
        ShareManager.share(context, ShareContent(url, question.title, question.content, ShareImage(image)))
    }


    private fun requestShareLink(quest: QuestionBean) {
        setLoadingVisible(true)
        ShareQuestionRequest(quest.id).onSuccess { _, response, _ ->
            setLoadingVisible(false)

            if (response.isSuccess) {
                // A successful response with null data ends quietly, because the loading dialog is
                // already hidden.
                response.data?.let {
                    shareToPlatform(it, quest)
                }
            } else {
                ToastUtil.show(response.message)
            }

        }.onFailure {
            setLoadingVisible(false)
            ToastUtil.show(it.message)

        }.executePost()

    }

    private fun updateFollowButton(questionBean: QuestionBean) {
        followButton.text = if (questionBean.isFollowed) "已关注" else "关注"
        // The literals are Long because they exceed Int range, and toInt() keeps their low 32 bits
        // as the ARGB int that setTextColor takes.
        followButton.setTextColor((if (questionBean.isFollowed) 0xFFFF0000 else 0xFF333333).toInt())
    }


    fun show(questionBean: QuestionBean, v: View) {
        setWindowAlpha(0.7f)

        currentBean = questionBean

        updateFollowButton(questionBean)

        val location = intArrayOf(0, 0)
        v.getLocationOnScreen(location)
        // The y offset is the anchor's screen top plus its height, minus dpToPx of 12f. For
        // example, a top of 400, a height of 60 and a result of 36 give y = 424, aligned to the
        // top-end corner.
        showAtLocation(v, Gravity.TOP or Gravity.END, 0, location[1] + v.height - DensityUtil.dpToPx(context, 12f))
    }

}
