/*
 * Shows the members of one circle in a vertical list, opened through start with the circle id
 * passed as an intent extra. onCreate sets up the back button and the list, then loadMembers fills
 * the adapter from the request's cache first and afterwards from a POST whose successful response
 * replaces both the cache and the list. The loading indicator is shown only when the cache had no
 * member data to display.
 */
package com.talraro.huixue.japan.ui.circle.classes.member

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.request.RingMembersRequest
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import app.circle.model.CircleMember
import app.ui.circle.member.MemberListAdapter
import com.talraro.huixue.japan.R

class ClassMemberListActivity: StatusBarActivity() {
    companion object {
        /**
         * Opening the screen through this method stores the id under the same key that loadMembers
         * reads back.
         */
        fun start(context: Context, circleId: Int) {
            val intent = Intent(context, ClassMemberListActivity::class.java)
            intent.putExtra(intentCircleIdKey, circleId)
            context.startActivity(intent)
        }

        private const val intentCircleIdKey = "intent_circleId"
    }

    /**
     * One adapter lives as long as the activity; member taps are accepted and do nothing.
     */
    private val adapter = MemberListAdapter(object : MemberListAdapter.OnMemberClickListener {
        override fun onMemberClick(bean: CircleMember) = Unit
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.classes_member_list_activity)
        setDarkStatusBar(true)

        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }

        findViewById<RecyclerView>(R.id.recyclerView).let {
            it.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            it.adapter = this.adapter
        }

        loadMembers()
    }

    private fun loadMembers() {
        // A missing extra yields circle id 0, which is still passed to the request.
        val circleId = intent.getIntExtra(intentCircleIdKey, 0)
        val api = RingMembersRequest(circleId)
        // Show cached members first; fall back to the loading state when nothing is cached
        try {
            api.readCache()?.let {
                if (it.data != null)
                    adapter.setMembers(it.data)
                else
                    setLoadingVisible(true)
            } ?: setLoadingVisible(true)
        } catch (ex: Exception) {
            // A cache read that throws is handled the same way as an empty cache: the loading
            // state is shown instead.
            ex.printStackTrace()
            setLoadingVisible(true)
        }
        api.onSuccess { json, rsp, baseApi ->
            setLoadingVisible(false)
            if (rsp.isSuccess) {
                // Only successful responses are cached, so the next time this screen opens it can
                // show this JSON straight away.
                baseApi.saveToCache(json)
                rsp.data?.let {
                    adapter.setMembers(it)
                }
            } else {
                ToastUtil.show(rsp.message)
            }
        }.onFailure {
            setLoadingVisible(false)
            ToastUtil.show(it.message)
        }.withActivity(this).executePost()
    }
}
