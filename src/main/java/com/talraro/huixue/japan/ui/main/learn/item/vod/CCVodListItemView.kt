/*
 * Shows the recorded lessons of one section as a vertical list with nested scrolling turned off,
 * so an outer scrolling parent handles the scroll. setData replaces the shared items list and
 * section name, and the inner adapter reads both on every bind. Each row shows watch progress from
 * GenseeVodUtil, a download button or a downloaded label based on the stored DownloadInfo record,
 * and opens the recorded player when tapped. The list stays empty until setData is called.
 */
package com.talraro.huixue.japan.ui.main.learn.item.vod

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.core.base.data.model.course.VodBean
import app.main.core.base.download.manager.DownloadInfo
import app.main.core.base.download.manager.FileMangerUtils
import app.main.core.base.util.gensee.GenseeVodUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.cc.download.CCDownloadActivity
import com.talraro.huixue.japan.ui.learn.recorded.CCRecordedActivity
import java.io.File

/**
 * 描述： 课程列表【回放】
 */
class CCVodListItemView(context: Context, attrs: AttributeSet?) : RecyclerView(context,
    attrs) {

    private val classAdapter = VodListAdapter()
    private val items = ArrayList<VodBean.Section.Item>()
    /**
     * Joined with a space before each item title to name its download, e.g. section "Unit 1" and
     * title "Lesson 3" give "Unit 1 Lesson 3".
     */
    private var listName = ""

    init {
        isNestedScrollingEnabled = false
        layoutManager = LinearLayoutManager(context,
                RecyclerView.VERTICAL,
                false)
        adapter = classAdapter
    }

    /**
     * Clears the list and copies the given items into it, so later changes to the caller's list
     * are not seen. notifyDataSetChanged then rebinds every row, since there is no diffing.
     */
    fun setData(data: List<VodBean.Section.Item>,name:String) {

        items.clear()
        items.addAll(data)
        listName = name


        classAdapter.notifyDataSetChanged()
    }

    private inner class VodListAdapter : RecyclerView.Adapter<VodListAdapter.VodItemViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VodItemViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.main_learn_fragment_item_vod_list_item,
                parent,
                false)
            return VodItemViewHolder(view)
        }

        override fun onBindViewHolder(holder: VodItemViewHolder, position: Int) {

            holder.bind(position)
        }

        override fun getItemCount(): Int {
            return items.size
        }


        inner class VodItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvName = itemView.findViewById<TextView>(R.id.tv_name)
            val imgGo = itemView.findViewById<ImageView>(R.id.img_go)
            val tvDesc = itemView.findViewById<TextView>(R.id.tv_desc)
            val llItem = itemView.findViewById<LinearLayout>(R.id.ll_item)
            val divider = itemView.findViewById<View>(R.id.line1)
            val btnDownload = itemView.findViewById<ImageView>(R.id.img_download)
            val tvDownload = itemView.findViewById<TextView>(R.id.tv_download)

            // Formats milliseconds as HH:mm:ss
            private fun formatTime(time: Long): String {
                val seconds = time / 1000
                // Integer division drops any leftover milliseconds, e.g. 3725500 ms gives 3725 s,
                // shown as 01:02:05.
                return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
            }

            fun bind(position: Int) {

                tvName.text = items[position].title

                // Stays 0 when the lesson has no known total duration, so a tap then opens
                // playback from the start.
                var pos = 0L
                val total = GenseeVodUtil.getVideoTotalDuration(items[position].vodId)

                // A total of zero or less counts as never watched. Otherwise the percent is
                // truncated, e.g. pos 45000 and total 120000 give 37.5, shown as "(37%)".
                val desc = when {
                    total <= 0L -> {
                        ("未观看")
                    }
                    else -> {
                        pos = GenseeVodUtil.getVideoPosition(items[position].vodId)
                        Log.d("dev" , "GenseeVodUtil" + pos.toString() + "——" + total.toString())
                        "已观看：${formatTime(pos)}" + "(" + ((pos.toFloat() / total) * 100).toInt() + "%)"
                    }
                }

                tvDesc.text = desc

                imgGo.visibility = View.GONE

                divider.visibility = View.VISIBLE

                // The click captures the position from this bind. It starts the download under the
                // combined name and then opens the download screen. The downloaded label below
                // does the same.
                btnDownload.setOnClickListener {
                    FileMangerUtils.startDownload(items[position].vodId,listName+" "+items[position].title)
                    context.startActivity(Intent(context, CCDownloadActivity::class.java))
                }

                // The button shows when there is no record, when the download is unfinished, or
                // when the saved file is gone. The label shows only for a finished download whose
                // file still exists.
                val info = DownloadInfo.findByVodId(items[position].vodId)
                info?.apply {
                    val file = File(path)
                    // status 4 with an existing file counts as downloaded
                    if (status == DownloadInfo.FINISHED && file.exists()){
                        tvDownload.visibility = View.VISIBLE
                        btnDownload.visibility = View.GONE
                    }else{
                        tvDownload.visibility = View.GONE
                        btnDownload.visibility = View.VISIBLE
                    }
                } ?: run{
                    tvDownload.visibility = View.GONE
                    btnDownload.visibility = View.VISIBLE
                }

                tvDownload.setOnClickListener {
                    FileMangerUtils.startDownload(items[position].vodId,listName+" "+items[position].title)
                    context.startActivity(Intent(context, CCDownloadActivity::class.java))
                }


                // Passes the pos read during this bind, so playback progress made afterwards is
                // only used once the row is bound again.
                llItem.setOnClickListener {
                    CCRecordedActivity.start(context,
                            items[position].vodId,
                            pos,items[position].lessonId)
                }
            }
        }
    }
}
