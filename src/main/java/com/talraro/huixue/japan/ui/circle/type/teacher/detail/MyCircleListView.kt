/*
 * Lists circles as name rows, loaded by RingMemberRequest from userId and circleId. pick chooses
 * which list of the response is shown, and subclasses override it. Setting userId or calling
 * setCircleId starts a load, so setMaxSize must come first to take effect.
 */
package com.talraro.huixue.japan.ui.circle.type.teacher.detail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.request.RingMemberRequest
import app.circle.model.CircleBean
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.circle.type.CircleBaseActivity

/**
 * The circles a user created (a given user, the owner of a given circle, or else the signed-in
 * user); a tap opens the circle. [FollowCircleListView] shows the circles they follow instead.
 */
open class MyCircleListView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private val circles = ArrayList<CircleBean>()
    /**
     * -1 shows all; any value from 0 up caps the list. For example, 3 with 5 circles shows the
     * first 3, and 0 shows none.
     */
    private var maxSize = -1
    /**
     * 0 until setCircleId is called; both ids go into every request.
     */
    private var circleId = 0

    /** 用户id；设置后加载 */
    var userId = 0
        set(value) {
            field = value
            refresh()
        }

    init {
        layoutManager = LinearLayoutManager(context)
        // Nested scrolling is off, so this list does not pass its scrolls to a scrolling parent.
        isNestedScrollingEnabled = false
        adapter = object : Adapter<ViewHolder>() {
            override fun getItemCount() = circles.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.circle_list_view_item, parent, false)
            ) {}

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val bean = circles[position]
                holder.itemView.findViewById<TextView>(R.id.tv_name).text = bean.name
                holder.itemView.setOnClickListener { CircleBaseActivity.start(context, bean.id, bean.name, bean.type) }
            }
        }
    }

    /** 最多显示的数量，-1 不限 */
    fun setMaxSize(maxSize: Int) {
        // Does not reload; the cap applies at the next refresh.
        this.maxSize = maxSize
    }

    /** 圈子id：显示该圈圈主的圈子；设置后加载 */
    fun setCircleId(circleId: Int) {
        this.circleId = circleId
        refresh()
    }

    protected open fun pick(data: RingMemberRequest.Data): List<CircleBean> = data.herRingList

    fun refresh() {
        // Each call sends a new request, so setting both ids loads twice.
        RingMemberRequest(userId, circleId).onSuccess { _, data, _ ->
            if (data.isSuccess) {
                // The list is replaced only on success; on failure the old rows stay and a toast
                // shows.
                circles.clear()
                data.data?.let { circles.addAll(if (maxSize >= 0) pick(it).take(maxSize) else pick(it)) }
                adapter?.notifyDataSetChanged()
            } else {
                ToastUtil.show(data.message)
            }
        }.onFailure { ToastUtil.show(it.message) }.withView(this).executePost()
    }
}
