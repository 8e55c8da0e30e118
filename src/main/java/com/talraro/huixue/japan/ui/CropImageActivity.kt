package com.talraro.huixue.japan.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import java.io.File
import java.io.FileOutputStream

/**
 * Shows a picture and, on OK, crops its middle to the asked ratio (none when the ratio is 0:0)
 * and returns the cropped file's path under "intent_file".
 */
class CropImageActivity : StatusBarActivity() {

    companion object {
        private const val pathKey = "intent_path"
        private const val ratioXKey = "intent_ratioX"
        private const val ratioYKey = "intent_ratioY"
        private const val fileKey = "intent_file"

        fun startForResult(activity: Activity, path: String, ratioX: Int, ratioY: Int, requestCode: Int) {
            val intent = Intent(activity, CropImageActivity::class.java)
                .putExtra(pathKey, path)
                .putExtra(ratioXKey, ratioX)
                .putExtra(ratioYKey, ratioY)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Decoded once, on first use. It is null when the file cannot be decoded.
     */
    private val bitmap: Bitmap? by lazy { BitmapFactory.decodeFile(intent.getStringExtra(pathKey)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.crop_image_activity)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_image).setImageBitmap(bitmap)
        findViewById<TextView>(R.id.btn_ok).setOnClickListener { crop() }
    }

    private fun crop() {
        // Without a bitmap, only a toast is shown and the screen stays open.
        val source = bitmap ?: return ToastUtil.show(getString(R.string.circle_image_load_failed))
        val ratioX = intent.getIntExtra(ratioXKey, 0)
        val ratioY = intent.getIntExtra(ratioYKey, 0)
        var width = source.width
        var height = source.height
        // A zero or negative ratio on either side keeps the whole picture.
        if (ratioX > 0 && ratioY > 0) {
            // the largest ratioX:ratioY rectangle that fits
            if (width.toLong() * ratioY > height.toLong() * ratioX) width = height * ratioX / ratioY
            else height = width * ratioY / ratioX
        }
        // These offsets centre the crop. Cutting 4000x3000 to 3000x3000 gives x = 500 and y = 0.
        val cropped = Bitmap.createBitmap(source, (source.width - width) / 2, (source.height - height) / 2, width, height)
        // The file is named by the current time in milliseconds and kept in the cache directory.
        val file = File(cacheDir, "crop_${System.currentTimeMillis()}.jpg")
        // The JPEG is written at quality 100.
        FileOutputStream(file).use { cropped.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        setResult(Activity.RESULT_OK, Intent().putExtra(fileKey, file.path))
        finish()
    }
}
