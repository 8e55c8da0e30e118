/*
 * The results a capture reports through CameraListener.onCameraEvent: a photo as a Bitmap or a
 * recorded video as a File.
 */
package app.camera

import android.graphics.Bitmap
import java.io.File

/** What a capture produced. */
abstract class CameraEvent {
    class PictureTaken(val bitmap: Bitmap) : CameraEvent()
    class VideoSaved(val file: File) : CameraEvent()
}
