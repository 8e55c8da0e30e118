/*
 * A dialog that lists report reasons fetched from the server and reports a post with the one the
 * user taps. show(postsId) clears the list, opens the dialog, then requests the reasons and adds
 * one row per reason. Tapping a row sends the report for that post. A successful report closes the
 * dialog, while any failure only shows a toast and leaves it open for another try.
 */
package app.report

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import app.api.request.ReportListRequest
import app.api.request.ReportRequest
import app.util.ToastUtil
import com.talraro.huixue.japan.R

/** Picks a reason and reports a post with it. */
class ReportPostsDialog(context: Context) : Dialog(context) {
    /**
     * Cleared at the start of each show, so rows from an earlier call never pile up.
     */
    private val reasons: LinearLayout

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.report_posts_dialog)
        reasons = findViewById(R.id.ll_reasons)
        findViewById<TextView>(R.id.btn_cancel).setOnClickListener { dismiss() }
    }

    fun show(postsId: Int) {
        reasons.removeAllViews()
        // The no-argument Dialog.show(); this method overloads it with the post id.
        show()
        ReportListRequest()
            .onSuccess { _, data, _ ->
                if (data.isSuccess) {
                    // A success with null data adds no rows, leaving the list empty.
                    data.data?.forEach { reason ->
                        val item = LayoutInflater.from(context).inflate(R.layout.report_posts_dialog_item, reasons, false) as TextView
                        item.text = reason.content
                        // Each row captures this call's postsId, so the report goes to the post
                        // the dialog was opened for.
                        item.setOnClickListener { report(postsId, reason.id, reason.content) }
                        reasons.addView(item)
                    }
                } else {
                    ToastUtil.show(data.message)
                }
            }
            .onFailure { ToastUtil.show(it.message) }
            .withDialog(this)
            .executePost()
    }

    private fun report(postsId: Int, reasonId: Int, content: String) {
        ReportRequest(postsId, reasonId, content)
            .onSuccess { _, data, _ ->
                if (data.isSuccess) {
                    ToastUtil.show("举报成功")
                    // Closed only on success, so a failed report can be retried.
                    dismiss()
                } else {
                    ToastUtil.show(data.message)
                }
            }
            .onFailure { ToastUtil.show(it.message) }
            .executePost()
    }
}
