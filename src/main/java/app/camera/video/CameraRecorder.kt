/*
 * Drives the android.hardware.Camera API to show a preview on a SurfaceView, take still pictures
 * and record video, behind CameraControl. start() posts the opening of the camera at cameraIds[0],
 * which picks the preview size, picture size, fps range, focus mode and JPEG format, and turns on
 * an orientation listener that keeps degree current and reports it through onRotation.
 * startRecording() sends each preview frame to a VideoWriter built with that degree and the
 * camera's facing. When the writer finishes, its callback releases the camera and emits
 * VideoSaved. takePicture() rotates the JPEG, and also mirrors it for the front camera, before
 * emitting it; stop() sets stopped, releases the camera and disables the listener.
 */
package app.camera.video

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.hardware.Camera
import android.util.Log
import android.view.OrientationEventListener
import android.view.SurfaceView
import camera.yuv.VideoWriter
import app.camera.CameraControl
import app.camera.CameraEvent
import app.camera.CameraListener
import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import kotlin.math.abs

class CameraRecorder(private val activity: Activity, private val surfaceView: SurfaceView, private val onCameraListener: CameraListener, private val videoPath:File) : CameraControl {

    /**
     * Non-null only from when a posted open runs until releaseCamera; every camera-using method
     * checks it, so calls made before the post runs do nothing.
     */
    private var camera: Camera? = null
    /**
     * A new writer is created by each startRecording; the preview callback writes frames to
     * whichever writer this holds at the time.
     */
    private var recorder: VideoWriter? = null
    /**
     * Holds the id of each camera, with the first back-facing one moved to position 0 so start()
     * prefers it; element 0 is always the one opened.
     */
    private val cameraIds by lazy {
        val cameraIds = ArrayList<Int>()
        for (i in 0 until Camera.getNumberOfCameras()) {
            cameraIds.add(i)
        }
        val back = cameraIds.indexOfFirst { facing(it) == Camera.CameraInfo.CAMERA_FACING_BACK }
        if (back >= 0) {
            cameraIds.add(0, cameraIds.removeAt(back))
        }
        cameraIds
    }

    /**
     * Fills a fresh CameraInfo for the id and returns its facing; it is used to order the ids and
     * to decide on front-camera handling.
     */
    private fun facing(cameraId: Int) = Camera.CameraInfo().also { Camera.getCameraInfo(cameraId, it) }.facing

    private val orientationEventListener by lazy {
        object : OrientationEventListener(activity) {
            private var lastOrientation = -1

            /**
             * Acts only when the bucket changes, so onRotation is not called again for every
             * reading within the same quarter turn. degree maps landscape to 270 and reverse
             * landscape to 90, and the reported value swaps those two, so landscape reports 90.
             */
            private fun updateOrientation(newOrientation: Int) {
                if (lastOrientation != newOrientation) {
                    lastOrientation = newOrientation
                    degree = when (newOrientation) {
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> 270
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> 0
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> 90
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT -> 180
                        else -> 0
                    }
                    val toDegree = when {
                        degree == 90 -> 270
                        degree == 270 -> 90
                        else -> degree
                    }
                    onCameraListener.onRotation(toDegree)
                }
            }

            // Unknown orientation (-1) is treated as portrait
            override fun onOrientationChanged(orientation: Int) {
                // Readings of exactly 45, 135, 225 or 315 match no branch, so the last orientation
                // stays in place.
                if (orientation > 315 || orientation < 45) {
                    updateOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                } else if (orientation > 45 && orientation < 135) {
                    updateOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                } else if (orientation > 135 && orientation < 225) {
                    updateOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
                } else if (orientation > 225 && orientation < 315) {
                    updateOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                }
            }
        }
    }

    /**
     * The current camera is released before another is opened. Moving the head to the end rotates
     * the order, so [0, 1] becomes [1, 0]; with only one camera, the same one is reopened.
     */
    override fun switchCamera() {
        releaseCamera()
        val lastIndex = cameraIds.size - 1
        val c = cameraIds.removeAt(0)
        cameraIds.add(lastIndex, c)
        openCamera()
    }

    /**
     * Device rotation in degrees, always 0, 90, 180 or 270; startRecording and takePicture read
     * it.
     */
    private var degree = 0
    // Set by stop, so an opening still posted then does not open the camera.
    private var stopped = false

    override fun start() {
        stopped = false
        openCamera()
        orientationEventListener.enable()
    }

    override fun stop() {
        stopped = true
        releaseCamera()
        orientationEventListener.disable()
    }

    /**
     * Orders sizes by ascending height, then by width, so the selectors scan from smallest to
     * largest; a null pair compares as equal.
     */
    private class SizeComparator : Comparator<Camera.Size> {
        override fun compare(lhs: Camera.Size?, rhs: Camera.Size?): Int {
            if (lhs == null || rhs == null) return 0
            val w = lhs.height.compareTo(rhs.height)
            if (w == 0) return lhs.width.compareTo(rhs.width)
            return w
        }
    }

    private val cameraSizeComparator = SizeComparator()

    /**
     * Orders fps ranges by minimum, then by maximum, both in frames per second times 1000 as the
     * Camera API reports them.
     */
    private val fpsRangeComparator = object : Comparator<IntArray> {
        override fun compare(lhs: IntArray?, rhs: IntArray?): Int {
            if (lhs == null || rhs == null) return 0
            val w = lhs[0].compareTo(rhs[0])
            if (w == 0) return lhs[1].compareTo(rhs[1])
            return w
        }
    }

    private fun selectPictureSize(parameters: Camera.Parameters): Camera.Size {
        // The surface's height over width is compared with the size's width over height because
        // sizes are landscape while the display is turned 90. For example, a 1080x1920 surface
        // gives 1.78, so 1280x720 (1.78) is the first match with a height of at least 720 within
        // 0.2.
        val targetScale = surfaceView.height.toFloat() / surfaceView.width.toFloat()
        val sizeList = parameters.supportedPictureSizes
        Collections.sort(sizeList, cameraSizeComparator)
        for (item in sizeList) {
            if (item.height >= 720) {
                if (abs(item.width.toFloat() / item.height.toFloat() - targetScale) <= 0.2f) {
                    return item
                }
            }
        }
        // With no match, the smallest size by the sort is used.
        return sizeList[0]
    }

    private fun selectPreviewFpsRange(parameters: Camera.Parameters): IntArray {
        val sizeList = parameters.supportedPreviewFpsRange
        Collections.sort(sizeList, fpsRangeComparator)
        var intArray: IntArray? = null
        // Each qualifying range overwrites the last one, so the result is the highest range whose
        // minimum is at least 20000; of [15000,30000] and [30000,30000] it picks the second. If
        // none qualifies, the lowest range is used.
        for (item in sizeList) {
            Log.i("getPreviewFpsRange", "${item[0]},${item[1]}")
            if (item[0] >= 20000) {
                intArray = item
            }
        }
        if (intArray == null) return sizeList[0]
        return intArray
    }

    private fun selectPreviewSize(parameters: Camera.Parameters): Camera.Size {
        val targetScale = surfaceView.height.toFloat() / surfaceView.width.toFloat()
        val sizeList = parameters.supportedPreviewSizes
        Collections.sort(sizeList, cameraSizeComparator)
        for (item in sizeList) {
            // Same rule as selectPictureSize, but with a minimum height of 400 and a tighter 0.1
            // ratio tolerance.
            if (item.height >= 400) {
                if (abs(item.width.toFloat() / item.height.toFloat() - targetScale) <= 0.1f) {
                    return item
                }
            }
        }
        return sizeList[0]
    }

    private fun openCamera() {
        // The open runs later on the view's queue; if stop() ran in the meantime, stopped makes it
        // return without opening.
        surfaceView.post {
            if (stopped) return@post
            camera = Camera.open(cameraIds[0])
            camera?.apply {
                enableShutterSound(false)
                // The preview is fixed at 90; pictures and video are rotated separately using
                // degree.
                setDisplayOrientation(90)
                val parameters = parameters
                val cameraPreviewSize = selectPreviewSize(parameters)
                val pictureSize = selectPictureSize(parameters)
                parameters.setPreviewSize(cameraPreviewSize.width, cameraPreviewSize.height)
                parameters.setPictureSize(pictureSize.width, pictureSize.height)
                selectPreviewFpsRange(parameters).apply {
                    parameters.setPreviewFpsRange(this[0], this[1])
                }
                if (parameters.supportedFocusModes != null && parameters.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                }
                if (parameters.supportedPictureFormats != null && parameters.supportedPictureFormats.contains(ImageFormat.JPEG)) {
                    parameters.pictureFormat = ImageFormat.JPEG
                    parameters.jpegQuality = 100
                }
                // The parameters are edited as a copy and only take effect here, before the
                // display is attached and the preview starts.
                setParameters(parameters)
                setPreviewDisplay(surfaceView.holder)
                startPreview()
            }
        }
    }

    private fun releaseCamera() {
        camera?.apply {
            // Clearing the callback first means no more frames reach the recorder before the
            // preview stops; setting camera to null turns later calls into no-ops.
            setPreviewCallback(null)
            stopPreview()
            setPreviewDisplay(null)
            release()
            camera = null
        }
    }

    override fun startRecording() {
        camera?.apply {
            // Any old file is removed so the writer starts at an empty path.
            if (videoPath.exists()) {
                videoPath.delete()
            }
            val facing = facing(cameraIds[0])
            // The frame size is the preview size set in openCamera, because the frames come from
            // the preview callback. degree is taken once at the start and does not follow later
            // rotation.
            recorder = VideoWriter(videoPath.path, this.parameters.previewSize.width, this.parameters.previewSize.height, degree, facing == Camera.CameraInfo.CAMERA_FACING_FRONT, object : VideoWriter.WriterCallback {
                override fun onError() {

                }

                override fun onFinished() {
                    // Posted to the view's thread, where the camera is released and VideoSaved is
                    // sent, so a finished recording leaves the camera closed.
                    surfaceView.post {
                        this@CameraRecorder.releaseCamera()
                        onCameraListener.onEvent(CameraEvent.VideoSaved(videoPath))
                    }
                }

            })
            setPreviewCallback(object : Camera.PreviewCallback {
                override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
                    if (data == null) return
                    try {
                        // A frame that fails to write is logged and dropped; later frames are
                        // still written.
                        recorder?.writeFrame(data)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            })
            recorder?.start()
        }
    }

    override fun pauseRecording() {
        recorder?.pause()
    }

    override fun takePicture() {
        camera?.apply {
            takePicture(null, null, object : Camera.PictureCallback {
                override fun onPictureTaken(data: ByteArray?, camera: Camera?) {
                    if (data == null) return
                    var bitmap: Bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                    // 使图片朝向正常
                    val m = Matrix()
                    // Uses the same 90/270 swap as the value sent to onRotation. In portrait (0),
                    // the back camera's image is rotated by 90; the front camera's is rotated by
                    // -90 and then mirrored horizontally.
                    val absoluteDegree = when {
                        degree == 90 -> 270
                        degree == 270 -> 90
                        else -> degree
                    }
                    if (facing(cameraIds[0]) != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        m.setRotate((90 - absoluteDegree).toFloat())
                    } else {
                        m.setRotate((absoluteDegree - 90).toFloat())
                        m.postScale(-1.0f, 1.0f)
                    }
                    // Builds a new bitmap with the matrix applied, with filtering enabled.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
                    onCameraListener.onEvent(CameraEvent.PictureTaken(bitmap))
                }
            })
        }
    }
}
