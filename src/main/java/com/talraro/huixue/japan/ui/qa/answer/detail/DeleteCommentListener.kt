/*
 * A dialog button listener that deletes one comment by id when pressed. On success it broadcasts a
 * refresh of the answer's top view for answerId; any error only shows a toast.
 */
package com.talraro.huixue.japan.ui.qa.answer.detail

import android.app.Activity
import android.content.DialogInterface
import app.dongtai.request.DeleteCommentRequest
import app.network.broadcast.answer.AnswerBroadcast
import app.util.ToastUtil

/** Deletes a comment of an answer, then has the answer's page load it again. */
class DeleteCommentListener(private val activity: Activity, private val commentId: Int, private val answerId: Int) : DialogInterface.OnClickListener {
    /**
     * The which argument is ignored, so any button this listener is attached to deletes the
     * comment.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        DeleteCommentRequest(commentId)
            .onSuccess { _, data, _ ->
                if (data.isSuccess) AnswerBroadcast.sendTopViewBeanRefresh(activity, answerId) else ToastUtil.show(data.message)
            }
            .onFailure { ToastUtil.show(it.message) }
            .withActivity(activity)
            .executePost()
    }
}
