/*
 * Plays one video full screen in a loop, either from an HTTP(S) URL through a cache shared with
 * VideoPlayActivity or from a local path. The companion start puts the URL in the intent. onCreate
 * sets the window flags, routes touches on playerView to a gesture detector and calls loadVideo,
 * which builds the media source and prepares the lazily created player, asking first when the
 * device is not on Wi-Fi. onPause, onResume and onDestroy act on whatever player is attached to
 * playerView. A single tap leaves the screen, while a long press offers to save the video by
 * downloading it on a background thread into a temp file under cacheDir and then copying it to its
 * final file.
 */
package com.talraro.huixue.japan.common.media.video.play.small

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.media.video.play.VideoPlayActivity
import app.net.AppConfig
import app.fileutil.FileUtils
import network.util.NetworkUtils
import app.fileutil.PermissionHelper
import app.ui.statusbar.StatusBarActivity
import app.urls.FileUtil
import app.log.AppLogger
import app.util.ToastUtil
import kotlinx.android.synthetic.main.small_video_play_activity.*
import java.io.File

class SmallVideoPlayActivity : StatusBarActivity() {

    companion object {
        /**
         * Key under which start stores the URL and from which the url property reads it back.
         */
        private val intent_url = "intent_url"

        /**
         * The URL extra must be set before onCreate runs, because loadVideo reads url immediately.
         */
        fun start(activity: Activity, url: String) {
            val intent = Intent(activity, SmallVideoPlayActivity::class.java)
            intent.putExtra(intent_url, url)
            activity.startActivity(intent)
        }
    }

    /**
     * Resolved on first access from the launching intent and then kept for the activity's
     * lifetime.
     */
    private val url by lazy {
        intent.getStringExtra(intent_url)
    }

    /**
     * Built once and reused, so repeated player errors show the same dialog. Both the button and
     * cancelling leave through onBackPressed.
     */
    private val playerErrorDialog by lazy {
        AlertDialog.Builder(this)
            .setMessage("视频出错了！")
            .setPositiveButton("返回") { _, _ -> onBackPressed() }
            .setCancelable(true)
            .setOnCancelListener { onBackPressed() }
            .create()
    }

    /**
     * Created on first use, which comes after setContentView, so playerView exists. Until then
     * playerView.player stays unset, so the playback helpers' safe calls do nothing.
     */
    private val player by lazy {
        createPlayer()
    }

    /**
     * Built on the first touch that the playerView listener forwards.
     */
    private val gestureDetector by lazy {
        GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(event: MotionEvent?) {
                AlertDialog.Builder(this@SmallVideoPlayActivity)
                    .setTitle("保存")
                    .setMessage("是否保存视频？")
                    .setPositiveButton("是") { _, _ ->
                        val permissionHelper = PermissionHelper(this@SmallVideoPlayActivity)
                        // The download starts only when requestPermissions returns true. Otherwise
                        // the dialog just closes.
                        if (permissionHelper.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                            downloadVideo()
                        }
                    }
                    .setNegativeButton("否", null)
                    .create()
                    .show()
            }

            // Any single tap closes the screen, and returning true marks the gesture as consumed.
            override fun onSingleTapUp(event: MotionEvent?): Boolean {
                onBackPressed()
                return true
            }

        })
    }

    private fun buildMediaSource(): ProgressiveMediaSource {
        val dataSourceFactory = when {
            // Covers both http and https. Remote streams go through HTTP and the cache shared
            // with VideoPlayActivity. Any other string is read as a local file URI.
            url.startsWith("http") -> {
                val userAgent = AppConfig.userAgent
                // Reads go through the cache returned by VideoPlayActivity.cache(). Misses fall
                // through to the HTTP factory, which sends the app's user agent.
                CacheDataSourceFactory(
                    VideoPlayActivity.cache(), DefaultHttpDataSourceFactory(
                        userAgent,
                        DefaultBandwidthMeter()
                    )
                )
            }
            else -> {
                FileDataSourceFactory()
            }
        }

        // The string is parsed as it stands, so a non-HTTP value reaches FileDataSourceFactory as
        // a URI, for example a plain path or a file: URI.
        return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url))
    }

    private fun createPlayer(): SimpleExoPlayer {
        // 1. Create a default TrackSelector
        val renderersFactory = DefaultRenderersFactory(this)
        val bandwidthMeter = DefaultBandwidthMeter()
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
        // Adaptive selection with default parameters, so the track choice is left to ExoPlayer's
        // defaults.
        val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
        trackSelector.parameters = DefaultTrackSelector.ParametersBuilder().build()
        // 2. Create a default LoadControl
        val loadControl = DefaultLoadControl()
        // 3. Create the player
        val player = SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build()
        // Attaching here is what makes playerView.player non-null, which pausePlayback,
        // resumePlayback and onDestroy depend on.
        playerView.player = player
        player.addListener(object : Player.EventListener {
            override fun onSeekProcessed() {
                AppLogger.debug("PlayerEventListener", "onSeekProcessed")
            }

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
                AppLogger.debug("PlayerEventListener", "onShuffleModeEnabledChanged")
            }

            override fun onRepeatModeChanged(repeatMode: Int) {
                AppLogger.debug("PlayerEventListener", "onRepeatModeChanged")
            }

            override fun onLoadingChanged(isLoading: Boolean) {
                AppLogger.debug("PlayerEventListener", "onLoadingChanged:"+isLoading)
            }

            // Every playback error ends in the error dialog, which in turn leaves the screen.
            override fun onPlayerError(error: ExoPlaybackException) {
                AppLogger.debug("PlayerEventListener", "onPlayerError")
                error?.printStackTrace()
                playerErrorDialog.show()
            }

            override fun onTracksChanged(
                trackGroups: TrackGroupArray,
                trackSelections: TrackSelectionArray
            ) {
                AppLogger.debug("PlayerEventListener", "onTracksChanged")
            }

            override fun onPositionDiscontinuity(reason: Int) {
                AppLogger.debug("PlayerEventListener", "onPositionDiscontinuity")
            }

            override fun onTimelineChanged(
                timeline: Timeline,
                @Player.TimelineChangeReason reason: Int
            ) {
                AppLogger.debug("PlayerEventListener", "onTimelineChanged")
            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
                AppLogger.debug("PlayerEventListener", "onPlaybackParametersChanged")
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                AppLogger.debug("PlayerEventListener", "onPlayerStateChanged:${playWhenReady},${playbackState}")
                // The spinner shows only in STATE_BUFFERING. Idle, ready and ended all hide it.
                if(playbackState== Player.STATE_BUFFERING) pb_loading.visibility = View.VISIBLE
                else pb_loading.visibility = View.INVISIBLE
            }

        })
        // The video restarts from the beginning at its end, so it loops instead of stopping in
        // STATE_ENDED.
        player.repeatMode = Player.REPEAT_MODE_ONE
        return player
    }

    private fun pausePlayback() {
        // Does nothing if the player has not been created yet.
        playerView.player?.playWhenReady = false
    }

    private fun loadVideo(){


        // Built before the network check so that both branches prepare the same source.
        val mediaSource = buildMediaSource()
        // On Wi-Fi, playback starts at once. Otherwise the prompt text depends on whether any
        // network is available, and declining or cancelling leaves the screen.
        if(NetworkUtils.isWifi(this)){
            player.prepare(mediaSource)
            resumePlayback()
        }else {
            AlertDialog.Builder(this)
                .setMessage(if(NetworkUtils.isNetworkAvailable(this)) "当前没有连接WiFi，是否播放？" else "没有连接到网络，是否播放？")
                .setPositiveButton("是") { _, _ ->
                    player.prepare(mediaSource)
                    resumePlayback()
                }
                .setNegativeButton("否") { _, _ -> onBackPressed() }
                .setCancelable(true)
                .setOnCancelListener { onBackPressed() }
                .show()
        }
    }

    private fun resumePlayback() {

        // Sets playWhenReady on the attached player, so the video starts as soon as it is ready.
        playerView.player?.playWhenReady = true
    }

    private fun downloadVideo() {
        val permissionHelper = PermissionHelper(this)
        // Returns before the loading state is shown when requestPermissions does not return true.
        if (!permissionHelper.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            return
        }
        setLoadingVisible(true)
        // The target file comes from the URL's name through FileUtil.
        val file = FileUtil.fileOf(FileUtil.nameOf(url))
        // The temp path mirrors the target's full path under cacheDir/SmallVideoDownload with a
        // .temp suffix. For example, a target of /a/b.mp4 gives
        // <cacheDir>/SmallVideoDownload/a/b.mp4.temp.
        val tempFile = File(cacheDir.path + "/SmallVideoDownload" + file.path + ".temp")
        // Creates that mirrored directory chain so the download has somewhere to write.
        tempFile.parentFile.mkdirs()
        // The network and file work run off the main thread, and every UI change goes back through
        // runOnUiThread.
        Thread {
            try {
                // The final file is written only by the copy after the download returns. If the
                // download or the copy throws, the remaining steps are skipped and the catch shows
                // the failure toast.
                AppConfig.download(url, tempFile, null)
                FileUtils.copyFile(tempFile, file)
                FileUtil.deleteFile(tempFile)
                runOnUiThread {
                    setLoadingVisible(false)
                    ToastUtil.show("保存成功")
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                runOnUiThread {
                    ToastUtil.show("保存失败")
                }
            }
            // Runs after both the success path and the failure path, so the loading state is
            // cleared on failure too.
            runOnUiThread {
                setLoadingVisible(false)
            }
        }.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.small_video_play_activity)
        //设置沉浸式模式
        val flag = WindowManager.LayoutParams.FLAG_FULLSCREEN
        // Sets FLAG_FULLSCREEN so the video covers the whole window.
        window.setFlags(flag, flag)
        //4.4 及以上设置半透明导航栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        //取消浅色导航栏样式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Clears only the light-navigation-bar bit with and plus inv, leaving the other
            // visibility flags as they were.
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
        }

        // Returning true consumes every touch, so only gestureDetector reacts to touches on
        // playerView.
        playerView.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
            true
        }

        // Starts hidden; the player listener shows it when buffering begins.
        pb_loading.visibility = View.INVISIBLE
        loadVideo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player if one was attached. If the player was never created, this does
        // nothing.
        playerView.player?.release()
    }

    override fun onPause() {
        super.onPause()
        // Pausing keeps the prepared source and position, so onResume can continue from the same
        // point.
        pausePlayback()
    }

    override fun onResume() {
        super.onResume()
        // Also runs right after onCreate, when the player may not be attached yet if the non-Wi-Fi
        // prompt is still open. In that case this does nothing.
        resumePlayback()
    }
}
