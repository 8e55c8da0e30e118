/*
 * Shows the users recommended for a question, reusing InviteUserAdapter. setQuestionId gives the
 * id to the adapter for later invitations, then fetches the recommended list behind a
 * LoadingDialog and fills the adapter.
 */
package com.talraro.huixue.japan.ui.qa.invite.recommend

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.carousel.LoadingDialog
import app.dongtai.request.HotTeacherListRequest
import app.util.ToastUtil
import com.talraro.huixue.japan.ui.qa.invite.InviteUserAdapter

/** The people recommended to answer a question. */
class RecommendInviteView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    private val inviteAdapter = InviteUserAdapter()

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = inviteAdapter
    }

    fun setQuestionId(questionId: Int) {
        inviteAdapter.questionId = questionId
        // A new dialog is made for each call, so each request dismisses only its own. On success,
        // a null list is shown as empty.
        val loading = LoadingDialog(context)
        loading.show()
        HotTeacherListRequest(questionId)
            .onSuccess { _, data, _ ->
                loading.dismiss()
                if (data.isSuccess) inviteAdapter.setUsers(data.data ?: emptyList()) else ToastUtil.show(data.message)
            }
            .onFailure(ErrorDismissAction(loading))
            .executePost()
    }
}
