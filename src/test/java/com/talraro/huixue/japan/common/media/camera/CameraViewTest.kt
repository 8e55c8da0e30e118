/*
 * Tests CameraView's shoot button with Robolectric's camera shadow. Two cameras are registered,
 * front at index 0 and back at index 1. A short press must take a photo with the back camera, and
 * a long press must record a video unless launchType allows only photos. Each result reaches the
 * listener only after the confirm panel's ok button. results records the outcomes as strings in
 * order, so a test compares the whole list at once.
 */
package com.talraro.huixue.japan.common.media.camera

import android.app.Activity
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.widget.TextView
import com.talraro.huixue.japan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CameraViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().visible().get()
    private val results = mutableListOf<String>()
    private lateinit var view: CameraView

    @Before
    fun frontCameraFirstThenBackCamera() {
        ShadowCamera.clearCameraInfo()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        view = CameraView(activity)
        activity.setContentView(view)
        view.onResultListener = object : CameraView.OnResultListener {
            // A photo counts only if its file exists, and a video only if its name ends in
            // _video.mp4.
            override fun onPhotoResult(file: File) { results += "photo " + file.exists() }
            override fun onVideoResult(file: File) { results += "video " + file.name.endsWith("_video.mp4") }
        }
        view.findViewById<TextureView>(R.id.textureView).setSurfaceTexture(SurfaceTexture(0))
        view.startShoot()
        idle(0)
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Presses the shoot button for [ms] milliseconds. */
    private fun press(ms: Long) {
        val button = view.findViewById<StartButton>(R.id.btn_start)
        val down = SystemClock.uptimeMillis()
        // Both events use the same down time, and the looper is advanced ms between them. Timers
        // inside the button therefore see a hold of that length.
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        idle(ms)
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0f, 0f, 0))
        idle(0)
    }

    private fun confirmShown() = view.findViewById<View>(R.id.fl_confirm).visibility == View.VISIBLE

    @Test
    fun tapTakesAPhotoWithTheBackCameraAndConfirmReturnsIt() {
        // The back camera, listed second, is the one opened, not the first in the list.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId())
        press(50)
        assertTrue(confirmShown())
        view.findViewById<View>(R.id.btn_ok).performClick()
        assertEquals(listOf("photo true"), results)
    }

    @Test
    fun holdRecordsAVideoUnlessOnlyPhotosAreAllowed() {
        press(1000)
        assertTrue(confirmShown())
        view.findViewById<View>(R.id.btn_ok).performClick()
        view.findViewById<View>(R.id.btn_cancel).performClick()
        idle(0)
        // With launch_photo set, the hint changes to the tap-to-shoot text and a one-second hold
        // gives a photo. The list therefore ends with video, then photo.
        view.launchType = CameraView.launch_photo
        assertEquals("点击拍照", view.findViewById<TextView>(R.id.tv_hint).text)
        press(1000)
        view.findViewById<View>(R.id.btn_ok).performClick()
        assertEquals(listOf("video true", "photo true"), results)
    }
}
