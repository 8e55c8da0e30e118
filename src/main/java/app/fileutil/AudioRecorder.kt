package app.fileutil

import android.app.Activity
import java.io.File

/**
 * Press-to-talk recording through [PcmRecorder]: [start] records the microphone into its
 * default file, [stop] (or the time limit) ends it, and the listener gets the file as WAV, with
 * autoFinished set when the time limit ended it.
 */
class AudioRecorder(activity: Activity, private val listener: RecordListener, private val timeoutMs: Long) {

    interface RecordListener {
        fun onVolume(volume: Float)
        fun onStart()
        fun onStop()
        fun onPause()
        fun onResume()
        fun onReady()
        fun onProgress(currentMs: Long, totalMs: Long)
        fun onTick(remainingMs: Long, elapsedMs: Long)
        fun onFinish(file: File, autoFinished: Boolean)
        fun onError()
    }

    private val recorder = PcmRecorder(activity)
    private var autoFinished = false

    fun start() {
        // Reset on each start so a manual stop after an earlier timeout reports false.
        autoFinished = false
        // Set as soon as recordToDefaultFileWithTimeout returns. stop() is posted to the main
        // looper, so when start runs there, stop() cannot run before the assignment.
        lateinit var file: File
        recorder.setRecordListener(object : PcmRecorder.RecordListener {
            override fun onVolume(volume: Float) = listener.onVolume(volume)

            // On a timeout this is posted before stop(), on the same looper, so autoFinished is
            // already true when onFinish is called.
            override fun onRecordFinished() {
                autoFinished = true
            }

            // The recording thread has ended and closed the file.
            override fun stop() {
                recorder.saveAsWav(file)
                listener.onStop()
                listener.onFinish(file, autoFinished)
            }
        })
        // Without the record permission this only requests it, and none of the recorder's
        // callbacks follow.
        file = recorder.recordToDefaultFileWithTimeout(timeoutMs)
        listener.onStart()
    }

    /**
     * Only ends the recording. onFinish comes later, once the recording thread has closed the
     * file.
     */
    fun stop() = recorder.stopRecording()
}
