/*
 * Runs when its dialog button is tapped and sends DeletePostCommentRequest for the comment. On
 * success it broadcasts the post and comment ids through PostReceiver, so screens showing the post
 * can remove the comment. On failure it shows the message. The which argument is ignored, so any
 * button this listener is attached to deletes the comment.
 */
package com.talraro.huixue.japan.ui.circle.posts.details

import android.app.Activity
import android.content.DialogInterface
import app.api.request.DeletePostCommentRequest
import app.circle.post.broadcast.PostReceiver
import app.util.ToastUtil

/** The "delete" button of the delete-comment dialog: deletes the comment, then tells the post screens. */
class DeleteCommentClickListener(
    private val activity: Activity,
    private val commentId: Int,
    private val postId: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        DeletePostCommentRequest(commentId).onSuccess { _, data, _ ->
            if (data.isSuccess) {
                // Nothing is shown on success; updating the screens is left to the PostReceiver
                // broadcast.
                PostReceiver.sendDeleteComment(activity, postId, commentId)
            } else {
                ToastUtil.show(data.message)
            }
        }.onFailure { ToastUtil.show(it.message) }.withActivity(activity).executePost()
    }
}
