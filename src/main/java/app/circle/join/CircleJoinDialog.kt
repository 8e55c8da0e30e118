/*
 * Runs the join-a-circle flow and reports a refused join inside this dialog. joinCircle sends a
 * logged-out user to the login screen. Otherwise it shows a loading dialog and posts the join
 * request. On success it broadcasts the join and runs the caller's callback. On a refusal it shows
 * this dialog with the server's message, and its OK button closes the dialog and opens the course
 * screen. Network failures only show a toast.
 */
package app.circle.join

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import app.api.request.JoinCircleRequest
import app.carousel.LoadingDialog
import app.util.ToastUtil
import app.user.UserManager
import app.network.circle.CircleBroadcast
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.account.login.LoginActivity
import com.talraro.huixue.japan.ui.main.home.item.course.CourseActivity

class CircleJoinDialog(context: Context) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // The transparent window background set above and WRAP_CONTENT sizing let the inflated
        // layout define the dialog's visible shape and size.
        setContentView(layoutInflater.inflate(R.layout.circle_join_class_dialog, null),
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            dismiss()
            context.startActivity(Intent(context, CourseActivity::class.java))
        }
    }

    private fun displayText(text: String) {
        // The content view is already set in init, so the text view can be found after showing;
        // this path is reached only for a refused join.
        super.show()
        findViewById<TextView>(R.id.text).text = text
    }

    /** [onJoined] runs once the server has let the user in. */
    fun joinCircle(circleId: Int, onJoined: () -> Unit = {}) {
        if (!UserManager.isLogin()) {
            context.startActivity(Intent(context, LoginActivity::class.java))
            return
        }
        // Both result callbacks dismiss this loading dialog, so neither path leaves it on screen.
        val dialog = LoadingDialog(context).apply { show() }
        JoinCircleRequest(circleId)
                .onSuccess { json, data, baseApi ->
                    dialog.dismiss()
                    if (data.isSuccess) {
                        CircleBroadcast.notifyJoined(context, circleId, true)
                        onJoined()
                    } else {
                        // A null server message shows an empty text rather than failing.
                        displayText(data.message ?: "")
                    }
                }
                .onFailure { e ->
                    dialog.dismiss()
                    ToastUtil.showToast(e.message)
                }
                .executePost()
    }

}
