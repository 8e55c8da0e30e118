/*
 * Lists users who can be invited to answer the question in questionId, each with an avatar, a name
 * and an invite button. setUsers replaces the list. Tapping a button sends the invitation for that
 * user; on success the same bean is marked invited and the list redraws, so the row shows a
 * disabled 已邀请 button. questionId must be set before any invitation is sent.
 */
package com.talraro.huixue.japan.ui.qa.invite

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dongtai.request.InviteAnswerRequest
import app.dongtai.request.model.InviteUserBean
import app.imageloader.ImageLoader
import app.urls.AppUrls
import app.util.ToastUtil
import com.talraro.huixue.japan.R

/** People to invite to answer a question; 邀请 sends the invitation, then shows 已邀请. */
class InviteUserAdapter : RecyclerView.Adapter<InviteUserAdapter.Holder>() {
    var questionId = 0
    private val users = ArrayList<InviteUserBean>()

    fun setUsers(list: List<InviteUserBean>) {
        users.clear()
        users.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = users.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.qa_invite_user_list_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val user = users[position]
        val view = holder.itemView
        ImageLoader.loadFromContext(view.context, AppUrls.toImageUrl(user.avatar), view.findViewById<ImageView>(R.id.iv_head), R.drawable.user_head_default)
        view.findViewById<TextView>(R.id.tv_name).text = user.nickname
        view.findViewById<TextView>(R.id.btn_invite).apply {
            text = if (user.invited) "已邀请" else "邀请"
            // A disabled button takes no clicks, so the listener set below only acts for users not
            // yet invited.
            isEnabled = !user.invited
            setOnClickListener { invite(user) }
        }
    }

    private fun invite(user: InviteUserBean) {
        InviteAnswerRequest(user.userId, questionId)
            .onSuccess { _, data, _ ->
                if (data.isSuccess) {
                    // The flag is set on the bean held in users, so the change survives rebinding
                    // until setUsers replaces the list.
                    user.invited = true
                    notifyDataSetChanged()
                    ToastUtil.show("邀请成功")
                } else {
                    ToastUtil.show(data.message)
                }
            }
            .onFailure { ToastUtil.show(it.message) }
            .executePost()
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)
}
