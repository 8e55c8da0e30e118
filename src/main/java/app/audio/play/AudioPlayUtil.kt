/*
 * A process-wide singleton wraps one ExoPlayer to play a single audio track at a time, from an
 * HTTP url through an on-disk cache or from a local file path. Callers drive it with togglePlay,
 * startPlayback, pausePlayback and resetPlayback, which update the current url and the isPlay flag
 * and announce each change as a broadcast limited to this app's package. While playing, a
 * main-thread runnable polls the player each second, stores a Progress snapshot and broadcasts it.
 * PlaybackReceiver instances registered by callers drop every broadcast whose url differs from
 * their listener's url and forward the rest to listener callbacks.
 */
package app.audio.play

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.net.AppConfig
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File
import java.io.Serializable

object AudioPlayUtil {

    /**
     * Snapshot of position, duration and buffered position in milliseconds as read from the
     * player; it is Serializable so it can travel as an intent extra.
     */
    class Progress(val current: Long, val max: Long, val buffered: Long) : Serializable

    private val context: Context by lazy { AppConfig.context }
    /**
     * NoOpCacheEvictor means the cache itself never removes cached audio; the directory is opened
     * the first time an HTTP url is prepared.
     */
    private val simpleCache: SimpleCache by lazy { SimpleCache(File(context.cacheDir, "audio"), NoOpCacheEvictor()) }
    /**
     * Bound to the main looper, so progressRunnable and the player reads inside it run on the main
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val player by lazy { SimpleExoPlayer.Builder(context).build() }
    /**
     * The loaded track; empty means nothing is loaded. prepareMedia sets it and resetPlayback
     * clears it.
     */
    var url: String = ""
        private set
    /**
     * Decides whether progressRunnable schedules its next tick.
     */
    private var isPlay: Boolean = false
    /**
     * Last broadcast snapshot, returned by getProgressFor for the loaded url.
     */
    private var progress: Progress = Progress(0, 0, 0)

    // Broadcasts the playback progress once per second while playing.
    private val progressRunnable: Runnable = object : Runnable {
        override fun run() {
            logInfo(
                "${player.currentPosition}," + "${player.bufferedPosition}," +
                        "${player.duration}"
            )
            val curr = player.currentPosition
            val total = player.duration
            val buffered = player.bufferedPosition
            // Any negative reading, such as a duration the player doesn't know yet, skips this
            // tick's update.
            if (curr >= 0 && total >= 0 && buffered >= 0) {
                progress = Progress(curr, total, buffered)
                PlaybackReceiver.Broadcaster.sendProgress(context, url, progress)
                // At the end of the track the reset pauses, rewinds and clears url, so a later
                // togglePlay prepares the track again; isPlay is then false, so the loop stops
                // below.
                if (curr >= total) {
                    resetPlayback()
                }
            }
            if (isPlay) {
                handler.postDelayed(this, 1000)
            }
        }
    }

    /**
     * 5 gives "05" and 12 gives "12"; values above 99 keep all their digits.
     */
    private fun padTwoDigits(value: Int): String = "${(if (value <= 9) "0" else "")}${value}"

    private fun restartProgressUpdates() {
        // Removing first keeps repeated starts from running two tick chains at once; posting
        // without delay sends a progress update right away.
        handler.removeCallbacks(progressRunnable)
        handler.post(progressRunnable)
    }

    private fun prepareMedia(url: String) {
        this.url = url
        // Any url starting with "http" (including https) goes through HTTP with the on-disk
        // cache; anything else is read as a local file path.
        val dataSourceFactory = if (url.startsWith("http")) {
            val userAgent = AppConfig.userAgent()
            val downFactory = DefaultHttpDataSourceFactory(userAgent, DefaultBandwidthMeter())
            CacheDataSourceFactory(simpleCache, downFactory)
        } else {
            FileDataSourceFactory()
        }
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(Uri.parse(url))
        // prepare replaces whatever media source was loaded before.
        player.prepare(mediaSource)
    }

    fun togglePlay(url: String) {
        // Only the track that is playing pauses; another one starts in its place.
        if (player.playWhenReady && this.url == url) {
            pausePlayback()
        } else {
            startPlayback(url)
        }
    }


    fun resetPlayback() {
        // Order matters: the pause and the zeroed progress are both broadcast under the old url,
        // and url is cleared only afterwards, so receivers of the old track see both events.
        pausePlayback()
        player.seekTo(0L)
        // Only the position is zeroed; duration and buffered position are kept for receivers that
        // still show them.
        progress = Progress(0, progress.max, progress.buffered)
        PlaybackReceiver.Broadcaster.sendProgress(context, url, progress)
        url = ""
    }

    /**
     * Returns the duration in milliseconds from the file's metadata, or 0 if the source can't be
     * read or the duration key is missing, since parsing a null value throws and is caught.
     */
    fun getFileDuration(file: String): Long {
        var duration: Long = 0
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(file)
            val value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            duration = Integer.parseInt(value).toLong()
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            // Released in finally so the retriever is freed on success and failure alike.
            retriever.release()
        }
        return duration
    }

    fun getProgressFor(url: String): Progress {
        // Any url other than the loaded one, or an empty loaded url, gets a zeroed Progress
        // instead of the stored snapshot.
        return if (this.url.isNotEmpty() && this.url == url) {
            progress
        } else {
            Progress(0, 0, 0)
        }
    }

    /**
     * 125000 ms gives minute 2 and second 5, so "02:05"; 3725000 ms gives "62:05", because minutes
     * are not folded into hours.
     */
    fun formatTime(millisecond: Long): String {
        val minute = millisecond / 1000 / 60
        val second = millisecond / 1000 % 60
        return "${padTwoDigits(minute.toInt())}:${(padTwoDigits(second.toInt()))}"
    }

    fun isPlayingUrl(url: String): Boolean = this.url.isNotEmpty() && this.url == url && isPlay

    fun logInfo(string: String) {
        Log.i("AudioPlayUtil", string)
    }

    fun pausePlayback() {
        isPlay = false
        player.playWhenReady = isPlay
        PlaybackReceiver.Broadcaster.sendPause(context, url)
    }

    fun seekTo(positionMs: Long) {
        player.seekTo(positionMs)
    }

    fun startPlayback(url: String) {
        // The same url resumes from the current position without preparing again; a different url
        // first resets the old one, broadcasting its pause and zeroed progress.
        if (this.url != url) {
            resetPlayback()
            prepareMedia(url)
        }
        isPlay = true
        player.playWhenReady = isPlay
        restartProgressUpdates()
        PlaybackReceiver.Broadcaster.sendStart(context, url)
    }


    class PlaybackReceiver(private val onListener: PlaybackListener) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // getUrl is called on every broadcast, so a listener can change which track it follows
            // without registering again.
            if (onListener.getUrl() != intent?.getStringExtra(intent_url)) {
                return
            }
            intent.run {
                when (action) {
                    action_start -> {
                        onListener.onStart()
                    }

                    action_pause -> {
                        onListener.onPause()
                    }

                    action_progress -> {
                        // The cast matches the Progress extra that sendProgress puts in the
                        // intent.
                        onListener.onProgress(getSerializableExtra(intent_progress) as Progress)
                    }

                    action_error -> {
                        onListener.onError()
                    }

                    action_load -> {
                        // A load event without the flag counts as false.
                        onListener.onLoad(getBooleanExtra(intent_isLoad, false))
                    }
                }
            }
        }

        companion object Broadcaster {
            // Action names are suffixed with the receiver's class name.
            private val action_start = "action_start${PlaybackReceiver::class.java.name}"
            private val action_pause = "action_pause${PlaybackReceiver::class.java.name}"
            private val action_load = "action_load${PlaybackReceiver::class.java.name}"
            private val action_progress = "action_progress${PlaybackReceiver::class.java.name}"
            private val action_error = "action_error${PlaybackReceiver::class.java.name}"


            private const val intent_url = "intent_url"
            private const val intent_isLoad = "intent_isLoad"
            private const val intent_progress = "intent_progress"

            /**
             * Every intent carries the url so that onReceive can filter by it.
             */
            private fun createIntent(action: String, url: String): Intent {
                return Intent(action).apply {
                    putExtra(intent_url, url)
                }
            }

            fun sendError(context: Context, url: String) {
                val intent = createIntent(action_error, url)
                // setPackage limits delivery to receivers in this app.
                intent.setPackage(context.packageName)
                context.sendBroadcast(intent)
            }

            /**
             * The flag travels as an extra that onReceive reads with a default of false.
             */
            fun sendLoad(context: Context, url: String, isLoad: Boolean) {
                val intent = createIntent(action_load, url)
                intent.putExtra(intent_isLoad, isLoad)
                intent.setPackage(context.packageName)
                context.sendBroadcast(intent)
            }

            fun sendPause(context: Context, url: String) {
                val intent = createIntent(action_pause, url)
                intent.setPackage(context.packageName)
                context.sendBroadcast(intent)
            }

            fun sendProgress(context: Context, url: String, progress: Progress) {
                val intent = createIntent(action_progress, url)
                intent.putExtra(intent_progress, progress)
                intent.setPackage(context.packageName)
                context.sendBroadcast(intent)
            }

            fun sendStart(context: Context, url: String) {
                val intent = createIntent(action_start, url)
                intent.setPackage(context.packageName)
                context.sendBroadcast(intent)
            }


        }

        /**
         * The filter holds all five actions; from Android 13, RECEIVER_NOT_EXPORTED stops
         * broadcasts from other apps reaching this receiver. Any failure is only printed, so
         * registration can fail without the caller knowing.
         */
        fun register(context: Context?) {
            try {
                val filter = IntentFilter().apply {
                    addAction(action_start)
                    addAction(action_pause)
                    addAction(action_load)
                    addAction(action_progress)
                    addAction(action_error)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context?.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED)
                } else {
                    context?.registerReceiver(this, filter)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        /**
         * Unregistering a receiver that isn't registered throws, and that is caught here, so a
         * second call has no effect.
         */
        fun unregister(context: Context?) {
            try {
                context?.unregisterReceiver(this)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        /**
         * Implemented by callers of register; getUrl selects the track whose events reach the
         * other callbacks.
         */
        interface PlaybackListener {
            fun getUrl(): String

            fun onStart()

            fun onPause()

            fun onProgress(progress: Progress)

            fun onError()

            fun onLoad(isLoad: Boolean)
        }
    }

}
