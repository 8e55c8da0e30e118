/*
 * Turns press-and-hold touches on a view into audio recordings. A press starts the recorder,
 * dragging far enough above the view marks the take as cancelled, and a release or gesture cancel
 * stops it. Subclasses create a pending item when recording starts. When the recorder reports
 * completion, they receive that item, the cancel flag and the recorded file. The recording,
 * cancelled and volume fields are shared between the touch path and the recorder callbacks, and
 * volume is read by a level display through getVolume.
 */
package app.search.highlight

import android.Manifest
import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import app.fileutil.AudioRecorder
import app.fileutil.PermissionHelper
import app.fileutil.SoundPlayer
import app.log.AppLogger
import app.util.ToastUtil
import com.talraro.huixue.japan.common.view.VolumeLineView
import java.io.File

/**
 * 录音按钮触摸事件处理器
 *
 * 封装权限检查、录音、音量监听等录音相关逻辑。
 *
 *
 * 1. 继承此类，实现 [onRecordFinished] 方法（录音完成后处理结果）
 * 2. 实现 [setCancelState] 方法（更新取消状态）
 * 3. 实现 [createPendingItem] 方法（创建录音对应的待处理项）
 * 4. 实现 [getFile] 方法（返回待处理项对应的录音文件）
 * 5. 将实例绑定为按钮的 OnTouchListener
 *
 */
internal abstract class RecordTouchHandler<T>(private val activity: Activity) : View.OnTouchListener, VolumeLineView.VolumeProvider {
    private val context: Context = activity
    private var recording: Boolean = false
    private var timeOut: Boolean = false
    private var cancelled: Boolean = false
    private var volume: Float = 0f
    private var pendingItem: T? = null
    private val permissionUtil: PermissionHelper = PermissionHelper(activity)
    private val AUDIO_PERMISSIONS = arrayOf<String>(Manifest.permission.RECORD_AUDIO)
    private var audioPermissionGranted: Boolean = false

    /**
     * Created on the first start. Only onVolume and onFinish act: onVolume stores the level that
     * getVolume returns.
     */
    private val audioRecorder: AudioRecorder by lazy {
        AudioRecorder(activity, object : AudioRecorder.RecordListener {
            override fun onVolume(volume: Float) {
                this@RecordTouchHandler.volume = volume
                AppLogger.d("onVolume", volume)
            }

            override fun onStart() {
            }

            override fun onStop() {

            }

            override fun onPause() {
            }

            override fun onResume() {
            }

            override fun onReady() {
            }

            override fun onProgress(currentMs: Long, totalMs: Long) {
            }

            override fun onTick(remainingMs: Long, elapsedMs: Long) {
            }

            override fun onFinish(file: File, autoFinished: Boolean) {
                // A timed-out recording is handed on as cancelled, and either way the handler is
                // ready for the next press.
                if (autoFinished) {
                    ToastUtil.show("录音超时！")
                    cancelled = true
                }
                val pending = pendingItem
                if (pending != null) {
                    onRecordFinished(cancelled, pending, file)
                }
                // This is the only place the flag is cleared. New presses are therefore ignored
                // from the press until the recorder reports finish, not just until release.
                recording = false
            }

            override fun onError() {
            }
        }, 60000)
    }

    abstract fun createPendingItem(): T

    abstract fun onRecordFinished(isCancel: Boolean, bean: T, file: File)

    abstract fun setCancelState(isCancel: Boolean)
    abstract fun getFile(bean : T) : File

    /**
     * Does nothing while a take is in progress. Otherwise it clears the cancel flag, timeout flag
     * and volume left from the last take before starting.
     */
    private fun onPress() {
        if (!recording) {
            recording = true
            cancelled = false
            timeOut = false
            volume = 0f
            startRecording()
        }
    }

    /**
     * With a 120 px tall button, y of -130 cancels and y of -100 does not. The flag is recomputed
     * on every move, so sliding back down restores it.
     */
    private fun onMove(v: View, event: MotionEvent) {
        val y = event.y
        // 手指移到按钮上方超过一个按钮高度时视为取消
        cancelled = y < -v.height
        setCancelState(cancelled)
    }

    private fun onRelease() {
        if (recording) {
            stopRecording()
        }
    }

    /**
     * Marks the take cancelled before stopping, so a gesture cut off by the system is reported
     * with isCancel true.
     */
    private fun onCancel() {
        cancelled = true
        onRelease()
    }

    /**
     * The pending item must exist before the recorder starts, because onFinish hands it to
     * onRecordFinished and skips that call when it is null.
     */
    private fun startRecording() {
        pendingItem = createPendingItem()
        audioRecorder.start()
    }

    private fun stopOtherSounds() {
        SoundPlayer.stopAll()
    }

    private fun stopRecording() {
        audioRecorder.stop()
    }

    override fun getVolume(): Float {
        return volume
    }

    /**
     * Permission is checked only on ACTION_DOWN, and the result is kept for the rest of the
     * gesture. Without it every event is consumed and nothing records. The press that triggered
     * the request does not record even if the user then grants permission; the next press checks
     * again.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val action = event.action
        if (action == MotionEvent.ACTION_DOWN) {
            audioPermissionGranted = permissionUtil.checkPermissions(AUDIO_PERMISSIONS)
            if (!audioPermissionGranted) {
                permissionUtil.requestPermissions(AUDIO_PERMISSIONS)
            }
        }
        if (!audioPermissionGranted) return true

        // Runs on each handled event, so other playback is stopped whenever the button is touched.
        stopOtherSounds()
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                onPress()
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                onMove(v, event)
                return true
            }

            MotionEvent.ACTION_UP -> {
                onRelease()
                return true
            }

            MotionEvent.ACTION_CANCEL -> {
                onCancel()
                return true
            }

            else -> return false
        }
    }
}
