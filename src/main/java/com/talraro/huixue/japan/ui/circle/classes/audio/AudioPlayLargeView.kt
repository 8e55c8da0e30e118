package com.talraro.huixue.japan.ui.circle.classes.audio

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.audio.play.AudioPlayUtil
import com.talraro.huixue.japan.R

/** A task's recording: its length; a tap plays or pauses it. */
class AudioPlayLargeView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private var url = ""

    init {
        setOnClickListener {
            AudioPlayUtil.togglePlay(url)
            // Read after the toggle, so the selected state matches playback as it stands after
            // this tap.
            isSelected = AudioPlayUtil.isPlayingUrl(url)
        }
    }

    /** Shows the recording at url, duration in milliseconds. */
    fun play(url: String, duration: Int) {
        this.url = url
        // A rebound view takes the new url's playing state, not the previous one's.
        isSelected = AudioPlayUtil.isPlayingUrl(url)
        text = context.getString(R.string.class_audio_duration, AudioPlayUtil.formatTime(duration.toLong()))
    }
}
