package app.camera

interface CameraListener {
    /** The device was turned: the degrees to rotate the controls by. */
    fun onRotation(rotation: Int)

    /**
     * Check the event's subclass, PictureTaken or VideoSaved, to read what was captured.
     */
    fun onCameraEvent(event: CameraEvent)
}
