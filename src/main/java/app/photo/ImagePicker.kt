/*
 * Lets the user pick a picture from the gallery or take one with the camera, passes it through a
 * crop screen, then scales it so its longer side is 720 px, saves it as a JPEG and hands the file
 * to the callback. showPickerWithRatio stores the crop ratio and opens a two-item dialog that
 * leads to openGallery or openCamera. Both paths put the picture into the shared tempFile, and the
 * crop screen reads from there. The host activity must forward its own onActivityResult calls
 * here, since that method drives every later step.
 */
package app.photo

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.graphics.RectF
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import app.fileutil.PermissionHelper
import com.talraro.huixue.japan.ui.CropImageActivity
import java.io.File
import java.io.FileOutputStream

class ImagePicker constructor(private val activity: Activity, private val imageCallBack: (File) -> Unit) {

    /**
     * Lazy, so the helper is only built once a source is first opened; each source launches its
     * intent only when requestPermissions returns true.
     */
    private val permissionUtil: PermissionHelper by lazy { PermissionHelper(activity) }

    /**
     * onActivityResult tells the three results apart by these codes, so they must stay distinct.
     */
    private val requestCodePhoto = 1
    private val requestCodeCamera = 2
    private val requestCodeClip = 3

    private val cameraPermissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * Shared hand-off file between the gallery or camera step and the crop step. It is lazy, so
     * the parent directories are created and any leftover file is deleted only on first access.
     */
    private val tempFile: File by lazy {
        File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/SelectImage/temp").apply {
            parentFile.mkdirs()
            delete()
        }
    }

    // Scales so that the longer side becomes maxSideLength, keeping the aspect ratio
    private fun scaleBitmap(original: Bitmap, maxSideLength: Int): Bitmap {
        val newWidth: Int
        val newHeight: Int

        val originalWidth = original.width
        val originalHeight = original.height

        // The longer side gets maxSideLength and the other side is scaled to match. For example,
        // 1440x1080 becomes 720x540 and 1000x2000 becomes 360x720. Smaller images are enlarged the
        // same way, so 360x270 also becomes 720x540.
        if (originalWidth > originalHeight) {
            newWidth = maxSideLength
            newHeight = (originalHeight.toFloat() * maxSideLength / originalWidth).toInt()
        } else if (originalHeight > originalWidth) {
            newHeight = maxSideLength
            newWidth = (originalWidth.toFloat() * maxSideLength / originalHeight).toInt()
        } else {
            newWidth = maxSideLength
            newHeight = maxSideLength
        }

        return resizeBitmap(original, newWidth, newHeight)
    }

    private fun resizeBitmap(source: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val width = source.width
        val height = source.height
        // Draws the whole source rectangle into the full target rectangle, stretching it to the
        // new size. The anti-alias and filter flags on both the paint and the canvas smooth the
        // result.
        val bitmapResult = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmapResult)

        val targetRect = RectF()
        targetRect.left = 0f
        targetRect.top = 0f
        targetRect.right = newWidth.toFloat()
        targetRect.bottom = newHeight.toFloat()

        val paint = Paint()
        val pfd = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        canvas.drawFilter = pfd
        canvas.drawBitmap(source, Rect(0, 0, width, height), targetRect, paint)
        canvas.save()
        canvas.restore()

        return bitmapResult
    }

    private fun openCamera() {
        if (permissionUtil.requestPermissions(cameraPermissions)) {
            // A content URI lets the camera app write the full-size photo straight into tempFile.
            // The authority has to match a provider declared for this app.
            val uri = FileProvider.getUriForFile(activity, "com.talraro.huixue.japan.fileProvider", tempFile)
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                putExtra(MediaStore.EXTRA_OUTPUT, uri)
            }
            activity.startActivityForResult(intent, requestCodeCamera)
        }
    }

    /**
     * Every final image is capped at 720 px on its longer side and saved at JPEG quality 80.
     */
    private fun saveScaledBitmap(output: File, input: Bitmap) {
        val scaleSize = 720
        val newBitmap = scaleBitmap(input, scaleSize)
        compressBitmapTo(output, newBitmap, 80)
    }

    private fun compressBitmapTo(output: File, bitmap: Bitmap, quality: Int): File {
        val fos = FileOutputStream(output)
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)
        fos.flush()
        fos.close()
        return output
    }

    // Tries again with a new timestamp while the file name is already taken
    private fun createImageFile(): File {
        // The name comes from the current millisecond. If that file already exists, the method
        // calls itself again until the clock gives a free name.
        val imageFile = File(activity.cacheDir, "/SelectImage/${System.currentTimeMillis()}.jpg")
        imageFile.parentFile.mkdirs()
        return if (imageFile.exists()) {
            createImageFile()
        } else {
            imageFile
        }
    }

    private val photoPermissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    private fun openGallery() {
        if (permissionUtil.requestPermissions(photoPermissions)) {
            val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "image/*"
            }
            activity.startActivityForResult(intent, requestCodePhoto)
        }
    }

    /**
     * Results with an unknown request code or a result other than RESULT_OK are ignored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            requestCodePhoto -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The gallery returns only a content URI, so the image is re-encoded at
                    // quality 100 into tempFile to give the crop screen a file path.
                    val bitmap = MediaStore.Images.Media.getBitmap(activity.contentResolver, data.data)
                    val fos = FileOutputStream(tempFile)
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                    fos.flush()
                    fos.close()
                    CropImageActivity.startForResult(activity, tempFile.path, ratioX, ratioY, requestCodeClip)
                }
            }
            requestCodeCamera -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The camera already wrote into tempFile through EXTRA_OUTPUT, so data is not
                    // needed here and may be null.
                    CropImageActivity.startForResult(activity, tempFile.path, ratioX, ratioY, requestCodeClip)
                }
            }
            requestCodeClip -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The cropped image's path arrives in the "intent_file" extra. Each result is
                    // saved under a new cache file, so earlier results are not overwritten.
                    val bitmap = BitmapFactory.decodeFile(data.getStringExtra("intent_file"))
                    val file = createImageFile()
                    saveScaledBitmap(file, bitmap)
                    imageCallBack(file)
                }
            }
        }
    }

    fun showPicker() {
        // Passes 0 for both ratio values to the crop screen.
        showPickerWithRatio(0, 0)
    }

    /**
     * Kept as fields because they are only read later in onActivityResult, after the dialog and an
     * external activity have finished.
     */
    private var ratioX = 0
    private var ratioY = 0
    fun showPickerWithRatio(ratioX: Int, ratioY: Int) {
        this.ratioX = ratioX
        this.ratioY = ratioY
        AlertDialog.Builder(activity)
                .setItems(arrayOf("从相册选择", "拍照")) { _, which ->
                    when (which) {
                        // The dialog's first item (index 0) opens the gallery and the second
                        // (index 1) opens the camera.
                        0 -> openGallery()
                        1 -> openCamera()
                    }
                }.show()
    }
}
