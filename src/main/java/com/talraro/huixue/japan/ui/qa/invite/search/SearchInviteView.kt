/*
 * Finds users by keyword and lists them for inviting through InviteUserAdapter. setQuestionId must
 * run first, because search sends the adapter's questionId with the keyword and invitations use it
 * too.
 */
package com.talraro.huixue.japan.ui.qa.invite.search

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dongtai.request.SearchUserRequest
import app.util.ToastUtil
import com.talraro.huixue.japan.ui.qa.invite.InviteUserAdapter

/** People found by name to invite to answer a question. */
class SearchInviteView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    private val inviteAdapter = InviteUserAdapter()

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = inviteAdapter
    }

    fun setQuestionId(questionId: Int) {
        inviteAdapter.questionId = questionId
    }

    fun search(key: String) {
        // Each search replaces the list, and a successful reply with no data clears it. A blank
        // key is sent as it is.
        SearchUserRequest(key, inviteAdapter.questionId)
            .onSuccess { _, data, _ ->
                if (data.isSuccess) inviteAdapter.setUsers(data.data ?: emptyList()) else ToastUtil.show(data.message)
            }
            .onFailure { ToastUtil.show(it.message) }
            .executePost()
    }
}
