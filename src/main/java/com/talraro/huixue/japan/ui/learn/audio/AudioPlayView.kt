package com.talraro.huixue.japan.ui.learn.audio

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.audio.play.AudioPlayUtil
import com.talraro.huixue.japan.R

/** A question's audio clip: a tap plays it, a tap while it plays stops it. */
class AudioPlayView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var url = ""

    init {
        inflate(context, R.layout.learn_audio_play_view, this)
        setOnClickListener {
            // The check is against this view's own url. A tap while a different clip plays
            // therefore starts this one rather than stopping.
            if (AudioPlayUtil.isPlayingUrl(url)) AudioPlayUtil.resetPlayback() else AudioPlayUtil.startPlayback(url)
        }
    }

    fun setUrl(url: String) {
        this.url = url
    }
}
