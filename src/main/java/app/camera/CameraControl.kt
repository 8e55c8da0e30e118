package app.camera

/** A camera with preview, photo and video, as VideoCamera implements it. */
interface CameraControl {
    fun start()
    fun release()
    /**
     * Nothing here returns a result. Captures come back as CameraEvent values through
     * CameraListener.
     */
    fun takePicture()
    fun startRecording()
    fun stopRecording()
    fun switchCamera()
}
