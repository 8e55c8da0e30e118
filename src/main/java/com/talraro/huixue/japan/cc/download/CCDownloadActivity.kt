package com.talraro.huixue.japan.cc.download

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.core.base.download.manager.DownloadInfo
import app.main.core.base.download.manager.FileMangerUtils
import app.ui.statusbar.StatusBarActivity
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.TitleBarView

/** The replays downloaded and downloading, each with how far it got. */
class CCDownloadActivity : StatusBarActivity() {

    /**
     * The adapter reads this list. It is refilled in place, so the adapter keeps the same list.
     */
    private val downloads = ArrayList<DownloadInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cc_download_activity)
        setDarkStatusBar(true)
        findViewById<TitleBarView>(R.id.titleBarView).title = getString(R.string.learn_download)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@CCDownloadActivity)
            adapter = DownloadAdapter()
        }
    }

    override fun onResume() {
        super.onResume()
        // Updates come only while this screen is in front. Each change reloads the whole list.
        FileMangerUtils.onChanged = { refresh() }
        // Picks up changes made while the screen was paused.
        refresh()
    }

    override fun onPause() {
        super.onPause()
        // Clearing the callback stops updates while hidden and drops the hold on this activity.
        FileMangerUtils.onChanged = null
    }

    private fun refresh() {
        downloads.clear()
        downloads.addAll(FileMangerUtils.list())
        // Every row is bound again, since any download's progress may have changed.
        findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
        findViewById<View>(R.id.tv_empty).visibility = if (downloads.isEmpty()) View.VISIBLE else View.GONE
    }

    private inner class DownloadAdapter : RecyclerView.Adapter<DownloadAdapter.Holder>() {
        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.tv_name)
            val state: TextView = view.findViewById(R.id.tv_state)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.cc_download_item, parent, false))

        override fun getItemCount() = downloads.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val info = downloads[position]
            holder.name.text = info.name
            holder.state.text = when (info.status) {
                DownloadInfo.FINISHED -> getString(R.string.learn_download_finished)
                DownloadInfo.FAILED -> getString(R.string.learn_download_failed)
                else -> getString(R.string.learn_download_progress, info.progress)
            }
        }
    }
}
