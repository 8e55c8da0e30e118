/*
 * Plays one recorded lesson video through PlayCCVideoView and shows the lesson's records in a
 * CCRecycleView. The launcher passes a video id, a start position and a lesson id as intent
 * extras. onCreate chooses local or online playback and asks before streaming when the connection
 * is not WiFi. It fills the list from the LessonApi cache and, on most paths, from a network
 * request that refreshes that cache. The lifecycle methods forward pause, resume and release to
 * the player, and finish returns the screen to portrait before closing.
 */
package com.talraro.huixue.japan.ui.learn.recorded

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util.ToastUtil
import app.ui.statusbar.StatusBarActivity
import network.util.NetworkUtils
import app.data.api.LessonApi
import app.main.core.base.download.manager.DownloadInfo
import app.network.NetworkChangeReceiver
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.cc.PlayCCVideoView
import java.io.File

class CCRecordedActivity : StatusBarActivity() {

    private var isRegistered = false
    private lateinit var netWorkChangReceiver: NetworkChangeReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_cc_recorded)
        setDarkStatusBar(true)

        //状态栏留白
        val top = findViewById<LinearLayout>(R.id.top)
        // Pads the top bar by the status bar height; onConfigurationChanged later removes this
        // padding in landscape and applies it again in portrait.
        applyStatusBarPadding(top)

        //返回按钮
        val backButton = findViewById<ImageView>(R.id.cc_btn_back)
        backButton.setOnClickListener{
            finish()
        }

        setFullscreen(false)
        // When the controls hide, only the bottom bar and title are hidden; v_top is set visible
        // in both branches.
        findViewById<PlayCCVideoView>(R.id.ccVideoView).setOnListener(object : PlayCCVideoView.OnListener {
            override fun onControlsVisibilityChanged(isVisible: Boolean) {
                if (isVisible) {
                    findViewById<FrameLayout>(R.id.v_top).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.fl_title).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.fl_title).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.v_top).visibility = View.VISIBLE
                }
            }

            override fun onPlayFinished() {

            }
        })

        // 重新请求录播
        findViewById<Button>(R.id.btn_retry).setOnClickListener {
            Log.d("devlog", "btn_retry")
            // Shows the loading state and repeats the request for the lesson id extra, which is 0
            // when the extra is absent.
            setLoadingVisible(true)
            loadRecords(intent.getIntExtra("id", 0))
        }
        // 检查是否已下载
        if (isVideoDownloaded()) {
            // 播放本地视频
            playVideo()
            // Local playback starts first, and any cached records are shown at once, without
            // waiting for the network.
            val api = LessonApi(intent.getIntExtra("id", 0))
            Log.d("devlog", "api:" + api.readCache()?.data?.size)

            api.readCache()?.data?.let { records ->
                findViewById<CCRecycleView>(R.id.cc_RecycleView).setData(records)
            }

            // Both branches reach loadRecords. With cached rows it is called here and onCreate
            // returns; with no rows the "no network" hint is shown and control falls through to
            // the call at the end of onCreate.
            if (api.readCache() != null &&
                api.readCache()?.data?.size != null &&
                (api.readCache()?.data?.size ?: 0) > 0)
            {
                loadRecords(intent.getIntExtra("id", 0))
                return
            }
            else {
                val ll_empty = findViewById<LinearLayout>(R.id.ll_empty)
                val empty = findViewById<TextView>(R.id.empty)

                ll_empty.visibility = View.VISIBLE
                empty.text = "暂无网络连接"
            }
        }
        else {
            // 未下载，检测网络
            if (NetworkUtils.isNetworkAvailable(this)){
                // 网络可用，检测是否是wifi，询问用户是否播放
                if (NetworkUtils.isWifi(this)){
                    // 是wifi直接播放
                    playVideo()
                }
                else {
                    // Off WiFi, playback waits for the user. Inside these lambdas super.finish()
                    // is Activity.finish, so declining or cancelling closes the screen and skips
                    // the portrait step in the overridden finish.
                    AlertDialog.Builder(this)
                        .setMessage("当前没有连接WiFi，是否播放？")
                        .setPositiveButton("是") { _, _ ->
                            playVideo()
                        }
                        .setNegativeButton("否") { _, _ ->
                            super.finish()
                        }
                        .setCancelable(true)
                        .setOnCancelListener {
                            super.finish()
                        }
                        .show()
                }
            }
            else{
                // 网络不可用提示用户没有连接到网络
                val api = LessonApi(intent.getIntExtra("id", 0))
                Log.d("devlog", "api:" + api.readCache()?.data?.size)

                // With no network and no finished download, only cached records can be shown; no
                // request is sent because onCreate returns after this dialog.
                api.readCache()?.data?.let { records ->
                    findViewById<CCRecycleView>(R.id.cc_RecycleView).setData(records)
                }

                if (api.readCache() != null &&
                    api.readCache()?.data?.size != null &&
                    (api.readCache()?.data?.size ?: 0) > 0)
                {
                    // 有缓存时不显示空提示
                }
                else {
                    val ll_empty = findViewById<LinearLayout>(R.id.ll_empty)
                    val empty = findViewById<TextView>(R.id.empty)

                    ll_empty.visibility = View.VISIBLE
                    empty.text = "暂无网络连接"
                }

                // The dialog offers only a way back, and cancelling it also closes the activity
                // directly.
                AlertDialog.Builder(this)
                    .setMessage("没有连接到网络")
                    .setNegativeButton("返回") { _, _ ->
                        super.finish()
                    }
                    .setCancelable(true)
                    .setOnCancelListener {
                        super.finish()
                    }
                    .show()
                return
            }
        }

        // Reached by the downloaded path with an empty cache and by every path that has a network,
        // including while the WiFi question is still open.
        loadRecords(intent.getIntExtra("id", 0))
    }

    /**
     * Sends a POST for the lesson's records. On a successful response it stores the raw json in
     * the cache that onCreate reads, then shows the records. An unsuccessful response or an
     * exception only clears the loading state and shows a toast with the message.
     */
    private fun loadRecords(id: Int) {
        Log.d("devlog", "id" + id)

        val api = LessonApi(id)

        api.onSuccess{ json, response, baseApi ->
            setLoadingVisible(false)
            if (response.isSuccess) {
                baseApi.saveToCache(json)

                // A null data field leaves both the list and the empty hint as they were, even
                // though the response succeeded.
                response.data?.let { records ->
                    findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
                    findViewById<CCRecycleView>(R.id.cc_RecycleView).setData(records)
                    // An empty list shows the hint with its own text and hides the retry button,
                    // so the hint from the offline case is replaced.
                    if (records.isEmpty()){
                        val ll_empty = findViewById<LinearLayout>(R.id.ll_empty)
                        val btnRetry = findViewById<Button>(R.id.btn_retry)
                        val empty = findViewById<TextView>(R.id.empty)

                        ll_empty.visibility = View.VISIBLE
                        btnRetry.visibility = View.GONE
                        empty.text = "暂无聊天内容"
                    }
                }
            }
            else {
                ToastUtil.show(response.message)
            }
        }.onFailure{ exception ->
            setLoadingVisible(false)
            ToastUtil.show(exception.message)
        }.executePost()

        // Apart from the request callbacks, the current cache is loaded into the list right away;
        // any exception while reading it is swallowed.
        try {
            api.readCache()?.data?.let { records ->
                     findViewById<CCRecycleView>(R.id.cc_RecycleView).setData(records)
                     }
        }
        catch (e: Exception) {
                }

    }

    override fun finish() {
        // Compares the requested orientation, not the current one. Any requested value other than
        // portrait, such as unspecified, makes the first call only lock the screen to portrait,
        // and a second call closes the activity.
        if ( requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
            //非竖屏时先切换到竖屏,不直接退出
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        else
        {
            super.finish()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape drops the top padding only on KitKat and later, while portrait always applies
        // the status bar padding again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 横屏时的操作
                val top = findViewById<LinearLayout>(R.id.top)
                top.setPadding(0,0,0,0)
            }

        } else {
            // 竖屏时的操作
            val top = findViewById<LinearLayout>(R.id.top)
            applyStatusBarPadding(top)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released after the activity's own teardown.
        findViewById<PlayCCVideoView>(R.id.ccVideoView).release()
    }

    override fun onPause() {
        // The player is paused before super.onPause, and onResume resumes it after super.onResume.
        findViewById<PlayCCVideoView>(R.id.ccVideoView).pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<PlayCCVideoView>(R.id.ccVideoView).resume()
    }

    /**
     * 检查视频是否已下载
     */
    private fun isVideoDownloaded(): Boolean {
        // Returns true only when a download record exists for the videoId extra, its status is
        // FINISHED and its file is still on disk; a missing extra gives false.
        val videoId = intent.getStringExtra("videoId")
        if (videoId == null) return false

        val record = DownloadInfo.findByVodId(videoId)
        if (record != null) {
            val file = File(record.path)
            if (record.status == DownloadInfo.FINISHED && file.exists()) {
                return true
            }
        }
        return false
    }

    /**
     * 播放视频
     */
    private fun playVideo() {
        // Repeats the download check, so an unfinished download or a deleted file streams online
        // instead. Both paths start at the currentTime extra, which is 0 when absent, and nothing
        // plays if videoId is missing.
        val videoId = intent.getStringExtra("videoId")
        if (videoId == null) return

        val record = DownloadInfo.findByVodId(videoId)
        if (record != null) {
            val file = File(record.path)
            if (record.status == DownloadInfo.FINISHED && file.exists()) {
                // 直接播放本地视频
                findViewById<PlayCCVideoView>(R.id.ccVideoView).playLocal(videoId, file, "", intent.getLongExtra("currentTime", 0));
            } else {
                // 在线播放
                findViewById<PlayCCVideoView>(R.id.ccVideoView).playOnline(videoId, "", intent.getLongExtra("currentTime", 0));
            }
        } else {
            // 在线播放
            findViewById<PlayCCVideoView>(R.id.ccVideoView).playOnline(videoId, "", intent.getLongExtra("currentTime", 0));
        }
    }


    companion object{
        /**
         * Writes the three extras that onCreate, isVideoDownloaded and playVideo read under the
         * same keys; the id is the one used to build LessonApi.
         */
        fun start(context: Context, videoId: String, currentTime:Long, id: Int){
            val intent = Intent(context, CCRecordedActivity::class.java)
            intent.putExtra("videoId", videoId)
            intent.putExtra("currentTime", currentTime)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }
}
