package com.talraro.huixue.japan.cc

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import app.main.core.base.util.gensee.GenseeVodUtil
import com.google.android.exoplayer2.Player
import java.io.File

/**
 * Plays a recorded lesson at once, from a downloaded file or online, from a given position.
 * Where it was left is saved per video when it pauses or is released, which the replay list
 * shows as the watched share.
 */
class PlayCCVideoView(context: Context, attrs: AttributeSet?) : CCVideoView(context, attrs) {

    interface OnListener {
        fun onControlsVisibilityChanged(isVisible: Boolean)

        fun onPlayFinished()
    }

    private var onListener: OnListener? = null
    /**
     * Empty until playLocal or playOnline runs; saveProgress does nothing while it is empty.
     */
    private var playingId = ""

    init {
        playerView.setControllerVisibilityListener { onListener?.onControlsVisibilityChanged(it == View.VISIBLE) }
        player.addListener(object : Player.EventListener {
            override fun onPlaybackStateChanged(state: Int) {
                // Reported once each time playback reaches the end.
                if (state == Player.STATE_ENDED) onListener?.onPlayFinished()
            }
        })
    }

    fun setOnListener(listener: OnListener) {
        onListener = listener
    }

    fun playLocal(videoId: String, file: File, verificationCode: String, currentTime: Long) {
        playingId = videoId
        play(Uri.fromFile(file).toString(), currentTime)
    }

    fun playOnline(videoId: String, verificationCode: String, currentTime: Long) {
        playingId = videoId
        play(urlOf(videoId), currentTime)
    }

    override fun pause() {
        super.pause()
        // Saved after pausing, so the stored position is the paused one.
        saveProgress()
    }

    override fun release() {
        // Saved before release, while position and duration can still be read from the player.
        saveProgress()
        super.release()
    }

    private fun saveProgress() {
        // Duration is negative (TIME_UNSET) until it is known, so nothing is saved before the
        // media has loaded.
        if (playingId.isNotEmpty() && player.duration > 0) {
            GenseeVodUtil.saveProgress(playingId, player.currentPosition, player.duration)
        }
    }
}
