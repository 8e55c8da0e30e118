/*
 * Turns press-and-hold touches on a view into audio recordings. A press first checks microphone
 * permission and, if it is missing, requests it. With permission, it starts RecordUtil writing to
 * a temp file with a 60-second limit. Moving updates a cancel flag, and release or cancel stops
 * the recorder. The listener's stop callback converts the temp file into the subclass's output
 * file unless the recording was cancelled or timed out. It then deletes the temp file and passes
 * the result to onRecordStopped. Subclasses supply the bean and output file, and the recorder's
 * volume is exposed for a volume line view.
 */
package app.jp.study.main.ui.circle.post.record

import android.Manifest
import android.app.Activity
import android.view.MotionEvent
import android.view.View
import app.jp.study.main.common.fileutil.AudioUtil
import app.fileutil.PermissionHelper
import app.jp.study.main.common.fileutil.RecordUtil
import app.util.ToastUtil
import com.talraro.huixue.japan.common.view.VolumeLineView
import java.io.File

abstract class BaseRecordController<T>(private val activity: Activity) :
    View.OnTouchListener, VolumeLineView.VolumeProvider {

    private val permissionUtil: PermissionHelper by lazy { PermissionHelper(activity) }
    private val audioPermissions = arrayOf(Manifest.permission.RECORD_AUDIO)
    private val context: Activity = activity
    private val recordUtil = RecordUtil.create(activity)

    /**
     * Set when recording starts and cleared only in the listener's stop callback, so a second
     * press before the recorder reports its stop is ignored.
     */
    private var isRecording = false
    private var isCancel = false
    private var isTimeOut = false

    private var volume = 0f

    override fun getVolume(): Float = volume

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val action = event.action
        // Without permission every event is consumed and nothing records. The request is made only
        // on ACTION_DOWN, so moves and releases don't repeat it.
        if (!permissionUtil.checkPermissions(audioPermissions)) {
            if (action == MotionEvent.ACTION_DOWN)
                permissionUtil.requestPermissions(audioPermissions)
            return true
        }
        // Runs on every event that passes the permission check, before the action is dispatched.
        resetVolumeLine()
        when (action) {
            MotionEvent.ACTION_DOWN ->
                startRecording()

            MotionEvent.ACTION_MOVE ->
                updateCancelState(v, event)

            MotionEvent.ACTION_UP ->
                finishRecording()

            MotionEvent.ACTION_CANCEL ->
                cancelRecording()

            else -> return false
        }
        return true
    }

    private fun cancelRecording() {
        isCancel = true
        // The flag is set before stopping so the stop callback skips conversion.
        finishRecording()
    }

    private fun startRecording() {
        if (!isRecording) {
            isRecording = true
            isCancel = false
            isTimeOut = false
            volume = 0f
            beginRecordingFile()
        }
    }

    // Dragging above the view by more than its height marks the recording as cancelled.
    private fun updateCancelState(v: View, event: MotionEvent) {
        val cancelHeight = v.height
        // With a view height of 100, a touch at y = -150 gives -150 < -100, which means cancel. A
        // touch at y = -50 does not cancel. onRecordFinished is called on every move with the
        // current state.
        isCancel = event.y < 0 - cancelHeight
        onRecordFinished(isCancel)
    }

    private fun finishRecording() {
        // isRecording is not cleared here; the listener's stop callback clears it.
        if (isRecording)
            stopRecordUtil()
    }

    private fun stopRecordUtil() {
        recordUtil.stop()
    }

    private fun resetVolumeLine() {
        AudioUtil.reset()
    }

    abstract fun createBean(): T
    abstract fun createRecordFile(bean: T): File
    abstract fun onRecordFinished(isCancel: Boolean)
    abstract fun onRecordStopped(isCancel: Boolean, bean: T, file: File)

    private fun beginRecordingFile() {
        val bean = createBean()
        val tempFile = RecordUtil.tempFile(context)
        val outFile = createRecordFile(bean)
        // Creates the output directory before the stop callback converts into it.
        outFile.parentFile.mkdirs()
        recordUtil.setListener(object : RecordUtil.RecordListener {
            override fun onVolumeChanged(volume: Float) {
                this@BaseRecordController.volume = volume
            }

            override fun onTimeOut() {
                isTimeOut = true
                ToastUtil.showToast("录音超时！")
            }

            override fun stop() {
                // A timed-out recording is treated as cancelled, so no output is converted.
                if (isTimeOut)
                    isCancel = true
                if (!isCancel) {
                    recordUtil.convert(tempFile, outFile)
                }
                // The temp file is deleted in every case. onRecordStopped still receives outFile
                // when cancelled, although nothing was converted into it then.
                tempFile.delete()
                onRecordStopped(isCancel, bean, outFile)
                isRecording = false
            }
        })
        // 60 * 1000L is 60000 milliseconds, the limit passed to the recorder.
        recordUtil.start(tempFile, 60 * 1000L)
    }

}
