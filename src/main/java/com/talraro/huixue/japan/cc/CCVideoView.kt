/*
 * Wraps an ExoPlayer and its PlayerView in a layout with cover, start, speed and full-screen
 * controls. setVideo stores the id and loads the cover. The start button builds the stream url
 * from that id, plays it from 0, hides the cover and the button, and tells the listener. The
 * full-screen button switches the activity between portrait and sensor landscape, and the listener
 * hears the result from onConfigurationChanged. Subclasses can play other uris, such as local
 * files, through play, and can override pause and release.
 */
package com.talraro.huixue.japan.cc

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.imageloader.ImageLoader
import app.net.AppConfig
import app.player.speed.SpeedPopup
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSourceFactory
import com.talraro.huixue.japan.R

/**
 * Plays a course video by its video id: the cover shows until the start button is tapped. The
 * speed button opens a [SpeedPopup]; the full-screen button turns the screen, and the listener
 * hears when the screen has turned.
 */
open class CCVideoView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface Listener {
        /** True when the player is back to its normal size, false when it fills the screen. */
        fun onFullScreenChanged(isNormalSize: Boolean)

        fun onPlayStart()
    }

    /**
     * Created together with the view; after release() it cannot play again.
     */
    protected val player: SimpleExoPlayer = SimpleExoPlayer.Builder(context).build()
    protected val playerView: PlayerView
    private var listener: Listener? = null
    private var videoId = ""
    /**
     * Set by the first play; until then resume does nothing, so a view that was never started
     * stays idle.
     */
    private var started = false

    private val speedPopup by lazy {
        SpeedPopup(context, object : SpeedPopup.OnSpeedListener {
            override fun onSpeedSelected(multiple: String) {
                // The popup's text is parsed as the speed factor, so "1.5" plays at 1.5 times
                // speed and the button shows 1.5X.
                player.setPlaybackParameters(PlaybackParameters(multiple.toFloat()))
                findViewById<TextView>(R.id.btn_speed).text = "${multiple}X"
            }
        })
    }

    init {
        inflate(context, R.layout.cc_video_view, this)
        playerView = findViewById(R.id.playerView)
        playerView.player = player
        findViewById<View>(R.id.btn_start).setOnClickListener {
            play(urlOf(videoId), 0)
            listener?.onPlayStart()
        }
        findViewById<View>(R.id.btn_speed).setOnClickListener { speedPopup.showAlignedTo(it) }
        findViewById<View>(R.id.btn_fullScreen).setOnClickListener {
            (context as? Activity)?.apply {
                // Any orientation other than portrait, landscape included, goes to portrait; only
                // portrait turns to sensor landscape.
                requestedOrientation = if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    fun setOnListener(listener: Listener) {
        this.listener = listener
    }

    fun setVideoSize(width: Int, height: Int) {
        // Keeps the existing params and their type when there are any; only a view without params
        // gets new FrameLayout params.
        layoutParams = (layoutParams ?: LayoutParams(width, height)).also {
            it.width = width
            it.height = height
        }
    }

    fun setVideo(videoId: String, picture: String) {
        this.videoId = videoId
        ImageLoader.loadFromView(this, picture, findViewById<ImageView>(R.id.iv_cover))
    }

    /** Plays [uri] (http or a local file) from [position] ms. */
    protected fun play(uri: String, position: Long) {
        started = true
        findViewById<View>(R.id.iv_cover).visibility = View.GONE
        findViewById<View>(R.id.btn_start).visibility = View.GONE
        // Any uri starting with http, https included, is streamed with the app's user agent;
        // anything else is read as a local file.
        val factory = if (uri.startsWith("http")) DefaultHttpDataSourceFactory(AppConfig.userAgent) else FileDataSourceFactory()
        // The start position is passed with the media source, so after prepare, playback begins
        // there.
        player.setMediaSource(ProgressiveMediaSource.Factory(factory).createMediaSource(Uri.parse(uri)), position)
        player.prepare()
        player.playWhenReady = true
    }

    open fun pause() {
        player.playWhenReady = false
    }

    fun resume() {
        if (started) player.playWhenReady = true
    }

    open fun release() {
        player.release()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Every orientation except landscape, whether portrait or undefined, is reported as normal
        // size.
        listener?.onFullScreenChanged(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE)
    }

    companion object {
        /** Where a video is streamed and downloaded from. */
        fun urlOf(videoId: String) = "${AppConfig.baseUrl}/cc/video?videoId=$videoId"
    }
}
