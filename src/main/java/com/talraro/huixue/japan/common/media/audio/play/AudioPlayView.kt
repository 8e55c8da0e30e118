/*
 * A tappable audio-clip widget that shows the clip's length in whole seconds and plays its URL
 * through AudioPlayUtil. setAudio stores the URL and duration and redraws the view. A click either
 * starts or resets playback, depending on whether AudioPlayUtil reports this URL as playing. A
 * PlaybackReceiver is registered on attach and unregistered on detach; it drives the icon
 * animation, the loading spinner and an error toast, and its listener supplies the current url
 * through getUrl.
 */
package com.talraro.huixue.japan.common.media.audio.play

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.audio.play.AudioPlayUtil
import app.util.ToastUtil
import com.talraro.huixue.japan.R

class AudioPlayView(context: Context, val attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * Empty until setAudio is called, and while empty a click does nothing.
     */
    private var url: String = ""
    /**
     * Clip length that updateViews divides by 1000 for display.
     */
    private var time: Long = 0

    init {
        View.inflate(context, R.layout.audio_play_view, this)
        val array = context.obtainStyledAttributes(attrs, R.styleable.AudioPlayView)
        // First attribute of the styleable holds the background drawable
        val backgroundResId = array.getResourceId(
            R.styleable.AudioPlayView_audioBackground,
            R.drawable.audio_play_view_background
        )
        findViewById<FrameLayout>(R.id.ll_background).setBackgroundResource(backgroundResId)
        array.recycle()

        // Placeholder label shown until updateViews runs from setAudio or onAttachedToWindow.
        findViewById<TextView>(R.id.tv_audio_time).text = "0\""
        setOnClickListener {
            if (url.isNotEmpty()) {
                if (AudioPlayUtil.isPlayingUrl(url)) {
                    pause()
                } else {
                    play()
                }
            }
        }
    }

    fun play() {
        AudioPlayUtil.startPlayback(url)
    }

    fun pause() {
        AudioPlayUtil.resetPlayback()
    }

    fun setAudio(url: String, time: Long) {
        this.url = url
        this.time = time
        updateViews()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Re-syncs the icon on attach, because the broadcasts that would update it are only
        // received while the receiver is registered.
        updateViews()
        audioPlayBroadcast.register(context)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        audioPlayBroadcast.unregister(context)
    }

    /**
     * Swaps in the animated drawable first, because the static icon left by stopPlayingAnimation
     * is not an AnimationDrawable and would not animate.
     */
    private fun startPlayingAnimation() {
        findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.audio_play_icon_anim)
        val drawable = findViewById<ImageView>(R.id.iv_audio).drawable
        if (drawable is AnimationDrawable) {
            drawable.start()
        }
    }

    private fun stopPlayingAnimation() {
        val drawable = findViewById<ImageView>(R.id.iv_audio).drawable
        if (drawable is AnimationDrawable) {
            drawable.stop()
        }
        // Replaces the stopped animation with the static icon, so the view rests on a fixed frame.
        findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.audio_play_icon_1)
    }

    private fun updateViews() {
        // Integer division truncates, so a time of 2500 shows as 2".
        findViewById<TextView>(R.id.tv_audio_time).text =
            "${this@AudioPlayView.time / 1000}\""
        findViewById<ImageView>(R.id.iv_audio).visibility = View.VISIBLE
        // Clears any spinner left visible by an earlier onLoad(true).
        findViewById<ProgressBar>(R.id.pb_audio).visibility = View.INVISIBLE
        if (AudioPlayUtil.isPlayingUrl(url)) {
            startPlayingAnimation()
        } else {
            stopPlayingAnimation()
        }
    }

    private val audioPlayBroadcast =
        AudioPlayUtil.PlaybackReceiver(object : AudioPlayUtil.PlaybackReceiver.PlaybackListener {
            override fun getUrl() = this@AudioPlayView.url
            override fun onStart() {
                startPlayingAnimation()
            }

            override fun onPause() {
                stopPlayingAnimation()
            }

            // Progress updates are ignored, so only start, pause, load and error events change the
            // view.
            override fun onProgress(progress: AudioPlayUtil.Progress) {
            }

            // When isLoad is true, the spinner takes the icon's place; when false, the icon comes
            // back.
            override fun onLoad(isLoad: Boolean) {
                if (isLoad) {
                    findViewById<ImageView>(R.id.iv_audio).visibility = View.INVISIBLE
                    findViewById<ProgressBar>(R.id.pb_audio).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.iv_audio).visibility = View.VISIBLE
                    findViewById<ProgressBar>(R.id.pb_audio).visibility = View.INVISIBLE
                }
            }

            override fun onError() {
                ToastUtil.show("无法播放音频")
            }

        })

}
