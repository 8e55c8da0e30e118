/*
 * A camera screen with two states: a shooting state where a tap takes a photo and a long press
 * records video, and a confirm state that shows the result. Each camera event goes to
 * showConfirmView, which releases the camera and shows the photo in imageView or loops the video
 * on the same textureView through the shared mediaPlayer. The isConfirmView flag and mediaInfo are
 * the shared state that cancelCapture and startShoot read to choose between releasing or starting
 * the camera and stopping or replaying the preview. OK hands a file to onResultListener, and
 * cancel clears the result and returns to shooting.
 */
package com.talraro.huixue.japan.common.media.camera

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.camera.CameraControl
import app.camera.CameraEvent
import app.camera.CameraListener
import app.camera.video.VideoCamera
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.application.App
import kotlinx.android.synthetic.main.camera_view_layout.view.*
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class CameraView :FrameLayout{
    var onResultListener: OnResultListener? = null
    var isLowApi: Boolean = false

    /**
     * True from showConfirmView until showShootView; picks the branch taken in cancelCapture and
     * startShoot.
     */
    private var isConfirmView: Boolean = false
    /**
     * One player reused for every preview; resetPlayer returns it to idle before each new data
     * source.
     */
    private val mediaPlayer:MediaPlayer = MediaPlayer()
    // Directory that captured photos and videos are written to
    private val dir:File by lazy { context.cacheDir }
    /**
     * The latest capture, or null after cancel; btn_ok does nothing while it is null.
     */
    private var mediaInfo: CameraEvent? = null
    
    companion object{
        /**
         * Declared for callers; nothing in this class requests these permissions.
         */
        val cameraPermissions = arrayOf(Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val launch_All:Int = 0
        val launch_photo:Int = 1
        val launch_video:Int = 2

        /**
         * Returns null if setDataSource or frame extraction throws; the retriever is released in
         * finally on both paths.
         */
        fun getVideoFrame(path: String):Bitmap?{
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(path)
                return retriever.getFrameAtTime()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                retriever.release()
            }
            return null
        }

        /**
         * The file is named by the current millisecond inside a VideoFirstFrame folder that mkdirs
         * creates; if no frame was read, an empty file is still returned.
         */
        fun cacheVideoFirstFrame(path: String):File{

            val bitmap = getVideoFrame(path)

            val cacheFile = File(App.instance.cacheDir ,"/VideoFirstFrame/${System.currentTimeMillis()}.jpg")
            cacheFile.parentFile.mkdirs()
            writeBitmap(cacheFile,bitmap)
            return cacheFile
        }
        /**
         * Writes at full JPEG quality; a null bitmap leaves the file empty.
         */
        private fun writeBitmap(file: File, bitmap: Bitmap?): File {
            val fileOutputStream = FileOutputStream(file)
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
            fileOutputStream.flush()
            fileOutputStream.close()
            return file
        }
        // Lowers the JPEG quality in steps of 5 until the output fits within size KB
        private fun compressBitmapToSize(file: File, bitmap: Bitmap,size:Int): File {
            val baos = ByteArrayOutputStream()
            var i = 100
            do {
                baos.reset()
                bitmap.compress(Bitmap.CompressFormat.JPEG, i, baos)
                i -= 5
            } while (i > 0 && ((baos.toByteArray().size/1024) > size))

            val fileOutputStream = FileOutputStream(file)
            fileOutputStream.write(baos.toByteArray())
            fileOutputStream.flush()
            fileOutputStream.close()
            return file
        }
    }
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        // Inflating must come first so the synthetic view references exist before showShootView
        // sets visibility.
        View.inflate(getContext(), R.layout.camera_view_layout, this)
        showShootView()
        btn_start.setOnEventListener(object : StartButton.OnEventListener {
            override fun onClick() {
                camera.takePicture()
            }

            override fun onLongPressStart() {
                camera.startRecording()
            }

            override fun onLongPressEnd() {
                camera.stopRecording()
            }
        })
        // A photo reaches disk only here, in a new file in dir; a video was already written by the
        // camera.
        btn_ok.setOnClickListener {
            when (val info = mediaInfo) {
                is CameraEvent.PictureTaken -> onResultListener?.onPhotoResult(writeBitmap(getPhotoPath(), info.bitmap))
                is CameraEvent.VideoSaved -> onResultListener?.onVideoResult(info.file)
            }
        }
        // showShootView clears isConfirmView first, so startShoot starts the camera instead of
        // replaying.
        btn_cancel.setOnClickListener {
            mediaInfo = null
            showShootView()
            startShoot()
        }
        btn_switch.setOnClickListener { camera.switchCamera() }
        btn_back.setOnClickListener { (context as? Activity)?.finish() }
        btn_flash.setOnClickListener { }
    }

    /**
     * The camera is created on first use, after the layout has been inflated. Every capture result
     * is passed to showConfirmView. Videos go to one file taken when it is created; maxTime 0 sets
     * no limit, as a recording lasts while the button is held.
     */
    private val camera:CameraControl by lazy {
        // The unchecked cast requires an Activity context.
        VideoCamera(context as Activity, textureView, object : CameraListener {
            override fun onRotation(rotation: Int) {}
            override fun onCameraEvent(event: CameraEvent) = showConfirmView(event)
        }, getVideoPath(), 0)
    }

    /**
     * A fresh name on each confirm, so successive photos do not overwrite one another.
     */
    private fun getPhotoPath() = File(dir, "${System.currentTimeMillis()}_picture.jpg")
    private fun getVideoPath() = File(dir, "${System.currentTimeMillis()}_video.mp4")
    private fun playVideo(videoInfo: CameraEvent.VideoSaved){
        // Posted so it runs after the visibility changes made by the caller; a missing or empty
        // video file leaves the player reset and idle.
        textureView.post {
            resetPlayer()
            if(videoInfo.file.exists() && videoInfo.file.length() > 0){
                mediaPlayer.setDataSource(videoInfo.file.path)
                mediaPlayer.setSurface(Surface(textureView.surfaceTexture))
                mediaPlayer.setOnVideoSizeChangedListener(object :MediaPlayer.OnVideoSizeChangedListener{
                    override fun onVideoSizeChanged(player: MediaPlayer?, width: Int, height: Int) {
                        val params = textureView.layoutParams
                        // Keeps the view's width and scales height to the video's aspect, e.g. a
                        // 1080-wide view and a 720x1280 video give 1080 * 1280 / 720 = 1920.
                        params.height = (textureView.width * (height.toFloat()/width)).toInt()
                        textureView.layoutParams = params
                    }
                })
                mediaPlayer.setOnPreparedListener(object :MediaPlayer.OnPreparedListener{
                    override fun onPrepared(player: MediaPlayer?) {
                        mediaPlayer.start()
                    }
                })
                mediaPlayer.isLooping = true
                // The listeners are set before prepareAsync, and playback starts only in
                // onPrepared.
                mediaPlayer.prepareAsync()
            }
        }
    }
    private fun showConfirmView(mediaInfo: CameraEvent) {
        this.mediaInfo = mediaInfo
        // Runs while isConfirmView is still false, so it releases the camera rather than the
        // player.
        cancelCapture()
        isConfirmView = true
        fl_confirm.visibility = View.VISIBLE
        fl_shoot.visibility = View.INVISIBLE
        textureView.visibility = View.INVISIBLE
        imageView.visibility = View.INVISIBLE
        if(mediaInfo is CameraEvent.PictureTaken){
            imageView.visibility = View.VISIBLE
            imageView.setImageBitmap(mediaInfo.bitmap)
        }else if(mediaInfo is CameraEvent.VideoSaved){
            textureView.visibility = View.VISIBLE
            playVideo(mediaInfo)
        }
    }
    private fun showShootView() {
        isConfirmView = false
        fl_shoot.visibility = View.VISIBLE
        fl_confirm.visibility = View.INVISIBLE
        imageView.visibility = View.INVISIBLE
        textureView.visibility = View.VISIBLE
        resetPlayer()
    }

    /**
     * Restores full size after onVideoSizeChanged shrank the view, so the camera preview fills the
     * screen again.
     */
    private fun resetPlayer(){
        if (mediaPlayer.isPlaying) {
            mediaPlayer.stop()
        }
        mediaPlayer.reset()
        textureView.layoutParams = textureView.layoutParams.apply {
            height = FrameLayout.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }
    /**
     * The hint reads "tap to take a photo, hold to record" for launch_All, and one half of that
     * for the other two modes. Any other value clears the hint. The new value is stored only after
     * the UI is updated.
     */
    var launchType = launch_All
        set(value) {
            tv_hint.text = if(value == launch_All){
                "点击拍照，按住摄像"
            }else if(value == launch_photo){
                "点击拍照"
            }else if(value == launch_video){
                "按住摄像"
            }else{
                ""
            }
            // Sets isLongPress true only for launch_All and launch_video.
            btn_start.isLongPress = value == launch_All || value == launch_video
            field = value
        }
    /**
     * In confirm state only a video preview is stopped. Otherwise the camera is released, and that
     * first access builds the lazy camera if it does not exist yet.
     */
    fun cancelCapture(){
        if(isConfirmView){
            when(mediaInfo){
                is CameraEvent.PictureTaken -> {}
                is CameraEvent.VideoSaved -> {
                    resetPlayer()
                }
            }
        }else{
            camera.release()
        }
    }
    fun startShoot(){
        if(isConfirmView){
            when(mediaInfo){
                is CameraEvent.PictureTaken -> {}
                is CameraEvent.VideoSaved -> {
                    textureView.post {
                        // The cast is needed because mediaInfo is a mutable property and cannot be
                        // smart-cast.
                        playVideo(mediaInfo as CameraEvent.VideoSaved)
                    }
                }
            }
        }else{
            camera.start()
        }
    }
    /**
     * Receives the photo file written on confirm, or the video file the camera saved.
     */
    interface OnResultListener{
        fun onPhotoResult(file: File)
        fun onVideoResult(file: File)
    }
}
