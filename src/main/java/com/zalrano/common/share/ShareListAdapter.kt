/*
 * Binds ShareChannel rows from share_list_item, showing each channel's icon and name resources,
 * and passes the tapped channel to the listener given at construction. The adapter starts empty;
 * setData swaps in the caller's list and redraws every row.
 */
package com.zalrano.common.share

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talraro.huixue.japan.R

/** The share sheet's row of platforms. */
class ShareListAdapter(private val listener: OnChannelClickListener) : RecyclerView.Adapter<ShareListAdapter.Holder>() {
    private var list: List<ShareChannel> = emptyList()

    interface OnChannelClickListener {
        fun onChannelClick(channel: ShareChannel)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_icon)
        val name: TextView = view.findViewById(R.id.tv_name)
    }

    fun setData(list: List<ShareChannel>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.share_list_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val channel = list[position]
        holder.icon.setImageResource(channel.iconRes)
        holder.name.setText(channel.nameRes)
        // Set on each bind, so a recycled row reports the channel it now shows.
        holder.itemView.setOnClickListener { listener.onChannelClick(channel) }
    }
}
