/*
 * Runs a camera preview on a TextureView with the legacy android.hardware.Camera API, takes stills
 * rotated to the device orientation, and records MP4 video through MediaRecorder, with results and
 * rotation sent to the CameraListener. start must come first: it posts the camera opening for
 * cameraIds[0] and enables the orientation listener. That listener keeps degree current, and
 * startRecording and takePicture read degree to rotate their output. startRecording unlocks the
 * open camera and hands it to a new MediaRecorder; stopRecording, or reaching maxTime, ends the
 * recording and reports VideoSaved. switchCamera and release release the camera, and the released
 * flag stops an opening that is still queued.
 */
package app.camera.video

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.hardware.Camera
import android.media.MediaRecorder
import android.view.OrientationEventListener
import android.view.Surface
import android.view.TextureView
import app.camera.CameraControl
import app.camera.CameraEvent
import app.camera.CameraListener
import java.io.File
import java.util.Comparator

/**
 * Every recording is written to the same videoPath, and maxTime is handed to MediaRecorder as its
 * maximum duration in milliseconds.
 */
class VideoCamera(private val activity: Activity,
                   private val textureView: TextureView,
                   private val onCameraListener: CameraListener,
                   private val videoPath: File,
                   private val maxTime: Long) : CameraControl{

    /**
     * Stays null until the opening posted by startPreview runs, and is null again after
     * releaseCamera.
     */
    private var camera: Camera? = null
    /**
     * Non-null only from startRecording until the recording stops, fails to start, or release
     * runs.
     */
    private var mediaRecorder: MediaRecorder? = null
    // Set by release, so an opening still posted then does not open the camera.
    private var released = false

    // Ids of all cameras, with the back camera moved to the front.
    private val cameraIds by lazy {
        val cameraIds = ArrayList<Int>()
        repeat(Camera.getNumberOfCameras()) { cameraIds.add(it) }
        // For example, ids [0, 1] with 1 facing back become [1, 0]. The list is built on first
        // use, and cameraIds[0] is always the camera in use.
        val back = cameraIds.indexOfFirst { facing(it) == Camera.CameraInfo.CAMERA_FACING_BACK }
        if (back >= 0) {
            cameraIds.add(0, cameraIds.removeAt(back))
        }
        cameraIds
    }

    private fun facing(cameraId: Int) = Camera.CameraInfo().also { Camera.getCameraInfo(cameraId, it) }.facing

    /**
     * Device rotation as 0, 90, 180 or 270, used for the video orientation hint and the picture
     * rotation.
     */
    private var degree = 0
    private val orientationEventListener by lazy {
        object : OrientationEventListener(activity) {
            /**
             * Starts at -1 so the first reading is always handled.
             */
            private var lastOrientation = -1
            private fun handleOrientation(orientation: Int) {
                if (lastOrientation != orientation) {
                    lastOrientation = orientation
                    degree = when (orientation) {
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> 270
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> 90
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT -> 180
                        else -> 0
                    }
                    // The listener expects the two landscape rotations swapped.
                    var orientationFix = degree
                    if (orientationFix == 90) {
                        orientationFix = 270
                    } else if (orientationFix == 270) {
                        orientationFix = 90
                    }
                    onCameraListener.onRotation(orientationFix)
                }
            }

            override fun onOrientationChanged(orientation: Int) {
                // A device laid flat reports no angle and keeps the previous orientation.
                if (orientation == ORIENTATION_UNKNOWN) return
                // Exact boundary angles of 45, 135, 225 and 315 match no branch, so the
                // orientation stays as it was. For example, 100 gives reverse landscape, so degree
                // is 90 and 270 is reported; 300 gives landscape, so degree is 270; 10 and 340
                // give portrait.
                if (orientation <= 315 && orientation >= 45) {
                    if (orientation > 45 && orientation < 135) {
                        handleOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                    } else if (orientation > 135 && orientation < 225) {
                        handleOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
                    } else if (orientation > 225 && orientation < 315) {
                        handleOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    }
                } else {
                    handleOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                }
            }
        }
    }


    /**
     * Sorts sizes from smallest to largest by height, then by width, so the size choosers below
     * test the smallest sizes first.
     */
    private val cameraSizeComparator = Comparator<Camera.Size> { o1, o2 ->
        if (o1 == null || o2 == null) return@Comparator 0
        val cmp = o1.height.compareTo(o2.height)
        if (cmp == 0)
            o1.width.compareTo(o2.width)
        else
            cmp
    }

    /**
     * Sorts fps ranges by ascending minimum, then by ascending maximum.
     */
    private val fpsRangeComparator = Comparator<IntArray> { o1, o2 ->
        if (o1 == null || o2 == null) return@Comparator 0
        var cmp = o1[Camera.Parameters.PREVIEW_FPS_MIN_INDEX].compareTo(o2[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
        if (cmp == 0)
            cmp = o1[Camera.Parameters.PREVIEW_FPS_MAX_INDEX].compareTo(o2[Camera.Parameters.PREVIEW_FPS_MAX_INDEX])
        cmp
    }


    private fun startPreview() {
        // The opening runs on the UI thread two passes of the view's queue later, and released is
        // read only then, so a release in between stops the camera from opening.
        textureView.post {
            textureView.post {
                if (released) return@post
                camera = Camera.open(cameraIds[0])
                camera?.run {
                    enableShutterSound(false)
                    // The preview is always turned 90 degrees, whatever the sensor orientation or
                    // degree is.
                    setDisplayOrientation(90)
                    val cameraParameters = parameters
                    val previewSize = choosePreviewSize(cameraParameters)
                    val pictureSize = choosePictureSize(cameraParameters)
                    cameraParameters.setPreviewSize(previewSize.width, previewSize.height)
                    cameraParameters.setPictureSize(pictureSize.width, pictureSize.height)
                    var bestRange = choosePreviewFpsRange(cameraParameters)

                    cameraParameters.setPreviewFpsRange(bestRange[0], bestRange[1])
                    cameraParameters.run {
                        if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                            focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                        }
                        if (supportedPictureFormats != null && supportedPictureFormats.contains(ImageFormat.JPEG)) {
                            pictureFormat = ImageFormat.JPEG
                            jpegQuality = 100
                        }
                    }
                    setParameters(cameraParameters)
                    setPreviewTexture(textureView.surfaceTexture)
                    // Inside run this resolves to Camera.startPreview, not to this class's
                    // startPreview, so nothing recurses. The parameters and the texture are set
                    // before it.
                    startPreview()
                }
            }
        }
    }

    private fun releaseCamera() {
        // Does nothing when no camera is open. Setting camera to null afterwards makes later calls
        // no-ops.
        camera?.run {
            setPreviewCallback(null)
            stopPreview()
            setPreviewDisplay(null)
            release()
        }
        camera = null
    }

    private fun getSensorOrientation(): Int {
        val cameraInfo = Camera.CameraInfo()
        // Reads the orientation of whichever camera is cameraIds[0] at call time.
        Camera.getCameraInfo(cameraIds[0], cameraInfo)
        return cameraInfo.orientation
    }

    private fun choosePictureSize(parameters: Camera.Parameters): Camera.Size {
        val sizes = parameters.supportedPictureSizes
        sizes.sortWith(cameraSizeComparator)
        // This is the view's height over its width, so for a 1080x1920 view it is about 1.778, and
        // it is compared with width over height of the landscape sizes.
        val tvRatio = textureView.height.toFloat() / textureView.width
        var bestPreview16x9Size: Camera.Size? = null
        var bestPreviewTvRatioSize: Camera.Size? = null
        // Only heights of 720 or more count. The first size within 0.02 of 16:9 wins, then the
        // first within 0.02 of the view ratio, and otherwise the smallest size.
        for (size in sizes) {
            if (size.height < 720) continue
            val ratio = size.width.toFloat() / size.height
            if (bestPreview16x9Size == null && Math.abs(ratio - 16F / 9F) <= 0.02F)
                bestPreview16x9Size = size
            else if (bestPreviewTvRatioSize == null && Math.abs(ratio - tvRatio) <= 0.02F)
                bestPreviewTvRatioSize = size
        }
        return bestPreview16x9Size ?: (bestPreviewTvRatioSize ?: sizes[0])
    }

    private fun choosePreviewFpsRange(parameters: Camera.Parameters): IntArray {
        val supportedPreviewFpsRange = parameters.supportedPreviewFpsRange
        supportedPreviewFpsRange.sortWith(fpsRangeComparator)
        var bestRange: IntArray? = null

        for (range in supportedPreviewFpsRange) {
            // Fps values are in thousandths of a frame per second. Because the list is sorted, the
            // last range with a minimum of at least 20000 is the highest one. For example, from
            // [15000,30000] and [30000,30000] the choice is [30000,30000]; if no range qualifies,
            // the lowest range is used.
            if (range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] >= 20000)
                bestRange = range
        }
        return bestRange ?: supportedPreviewFpsRange[0]
    }

    private fun choosePreviewSize(parameters: Camera.Parameters): Camera.Size {
        val sizes = parameters.supportedPreviewSizes
        sizes.sortWith(cameraSizeComparator)
        val tvRatio = textureView.height.toFloat() / textureView.width
        // Picks the smallest size of height 720 or more within 0.02 of the view ratio, with no
        // 16:9 preference, and falls back to the smallest size.
        for (size in sizes) {
            if (size.height < 720) continue
            val ratio = size.width.toFloat() / size.height
            if (Math.abs(ratio - tvRatio) <= 0.02F)
                return size
        }
        return sizes[0]
    }

    private fun chooseVideoSize(parameters: Camera.Parameters): Camera.Size {
        val sizes = parameters.supportedVideoSizes
        // A null list means video uses the preview sizes, so the preview choice is used instead.
        if (sizes == null) return choosePreviewSize(parameters)
        sizes.sortWith(cameraSizeComparator)
        val tvRatio = textureView.height.toFloat() / textureView.width
        var bestPreview16x9Size: Camera.Size? = null
        var bestPreviewTvRatioSize: Camera.Size? = null
        for (size in sizes) {
            if (size.height < 720) continue
            val ratio = size.width.toFloat() / size.height
            if (bestPreview16x9Size == null && Math.abs(ratio - 16F / 9F) <= 0.02F)
                bestPreview16x9Size = size
            else if (bestPreviewTvRatioSize == null && Math.abs(ratio - tvRatio) <= 0.02F)
                bestPreviewTvRatioSize = size
        }
        // The fallback is the largest video size, while choosePictureSize falls back to the
        // smallest.
        return bestPreview16x9Size ?: (bestPreviewTvRatioSize ?: sizes[sizes.size - 1])
    }


    override fun release() {
        // Set first, so an opening that is already posted is skipped. The recorder is released
        // without stop, so no VideoSaved event is sent.
        released = true
        // A recording still running is dropped before the camera goes.
        mediaRecorder?.release()
        mediaRecorder = null
        releaseCamera()
        orientationEventListener.disable()
    }

    override fun startRecording() {
        mediaRecorder = MediaRecorder()
        var size: Camera.Size? = null
        camera?.let {
            val cameraParameters: Camera.Parameters = it.parameters
            if (cameraParameters.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                cameraParameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
            }
            size = chooseVideoSize(cameraParameters)
            // The new parameters are applied before unlock, because the camera must be unlocked
            // before the recorder can use it.
            it.parameters = cameraParameters
            it.unlock()
        }

        mediaRecorder?.run {
            setCamera(camera)
            // The source, output format, encoder and size setters run in the order MediaRecorder's
            // state machine requires, with prepare after setOutputFile.
            setVideoSource(MediaRecorder.VideoSource.CAMERA)
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setVideoSize(size?.width ?: 0, size?.height ?: 0)
            // For the back camera, sensor 90 with degree 270 gives (90+270)%360 = 0. For the front
            // camera, sensor 270 with degree 90 gives (270-90+360)%360 = 180, because the two
            // rotate in opposite directions.
            if (facing(cameraIds[0]) != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                setOrientationHint(Math.abs(getSensorOrientation() + degree) % 360)
            } else {
                setOrientationHint(Math.abs(getSensorOrientation() - degree + 360) % 360)
            }
            // Sets the video bit rate to 1.6 Mbit/s.
            setVideoEncodingBitRate(1600 * 1000)
            setPreviewDisplay(Surface(textureView.surfaceTexture))
            setOutputFile(videoPath.path)
            setMaxDuration(maxTime.toInt())
            setOnInfoListener { _, what, _ ->
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    // This calls this class's stopRecording, so reaching maxTime saves the video
                    // and reports it just as a manual stop does.
                    stopRecording()
                }
            }
            try {
                prepare()
                start()
            } catch (e: Exception) {
                // A recorder that can't start lets the camera go back to the preview.
                e.printStackTrace()
                // Here this is the MediaRecorder, so only the recorder is released, not this
                // camera. The lock then takes the camera back from the recorder.
                this.release()
                mediaRecorder = null
                camera?.lock()
            }
        }
    }

    override fun start() {
        released = false
        startPreview()
        orientationEventListener.enable()
    }

    override fun stopRecording() {
        // Any failure in stop, reset or release is only printed, and no VideoSaved event is sent;
        // the recorder is let go either way.
        try {
            // Does nothing when no recording is running. The recorder is set to null before
            // VideoSaved is sent.
            mediaRecorder?.run {
                stop()
                reset()
                release()
                mediaRecorder = null
                onCameraListener.onCameraEvent(CameraEvent.VideoSaved(videoPath))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mediaRecorder?.release()
            mediaRecorder = null
        }
    }

    override fun takePicture() {
        camera?.run {
            takePicture(null, null, object :  Camera.PictureCallback {
                override fun onPictureTaken(data: ByteArray?, camera: Camera?) {
                    // Decodes the JPEG and rotates it with the same formula as the video
                    // orientation hint.
                    data ?: return
                    var bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                    val matrix = Matrix()
                    if (facing(cameraIds[0]) != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        matrix.setRotate((Math.abs(getSensorOrientation() + degree) % 360).toFloat())
                    } else {
                        matrix.setRotate((Math.abs(getSensorOrientation() - degree + 360) % 360).toFloat())
                        // Mirror the front camera image
                        matrix.postScale(-1F, 1F)
                    }
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                    onCameraListener.onCameraEvent(CameraEvent.PictureTaken(bitmap))
                }
            })
        }
    }

    override fun switchCamera() {
        releaseCamera()
        // size - 1 is evaluated before removeAt, so the first id moves to the end. For example,
        // [1, 0, 2] becomes [0, 2, 1], and a single camera stays as it is. startPreview then opens
        // the new cameraIds[0], unless released is set.
        cameraIds.add(cameraIds.size - 1, cameraIds.removeAt(0))
        startPreview()
    }
}
