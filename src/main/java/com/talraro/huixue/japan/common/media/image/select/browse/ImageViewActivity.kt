/*
 * Shows one image file full screen in a zoomable view. start puts the file path into the intent,
 * and onCreate reads it back, sets up a borderless window and passes the file to loadImage.
 * loadImage waits for layout, reads only the image size, derives the minimum, double-tap and
 * maximum zoom, and then sets the image. Tapping the image closes the screen.
 */
package com.talraro.huixue.japan.common.media.image.select.browse

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import app.ui.statusbar.StatusBarActivity
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.talraro.huixue.japan.R
import kotlinx.android.synthetic.main.image_view_activity.*
import java.io.File
import kotlin.math.max
import kotlin.math.min

class ImageViewActivity : StatusBarActivity() {

    companion object {
        private const val pathKey = "intent_path"

        fun start(activity: Activity, path: File) {
            val intent = Intent(activity, ImageViewActivity::class.java)
            intent.putExtra(pathKey, path.path)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.image_view_activity)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Masks out only the light-navigation-bar bit and keeps every other visibility flag as
            // it was.
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
        }

        val imagePath = intent.getStringExtra(pathKey)
        val imageFile = File(imagePath)
        loadImage(imageFile)
        scaleImageView.setOnClickListener { onBackPressed() }
    }

    private fun loadImage(file: File) {
        // Posting defers the work until the view has been laid out, so its width and height are
        // known.
        scaleImageView.post {
            // Only the image bounds are decoded here to compute the scale limits
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true

            BitmapFactory.decodeFile(file.path, options)
            val scaleViewW = scaleImageView.width
            val scaleViewH = scaleImageView.height
            val bImageWidth = options.outWidth
            val bImageHeight = options.outHeight
            // If decoding the bounds fails or the view has no size yet, the zoom limits are
            // skipped and the view keeps its own defaults.
            if (bImageWidth > 0 && bImageHeight > 0 && scaleViewW > 0 && scaleViewH > 0) {
                val scaleW = scaleViewW * 1f / bImageWidth
                val scaleH = scaleViewH * 1f / bImageHeight
                // An image counts as long when one side is more than three times the other, e.g.
                // 800x4000.
                val isLong = bImageHeight > bImageWidth * 3 || bImageWidth > bImageHeight * 3
                val isBigger = if (isLong) (bImageWidth > scaleViewW || bImageHeight > scaleViewH) else true
                val minScale = if (isLong) {
                    // Example: a 1080x1920 view and an 800x4000 image give scaleW 1.35 and scaleH
                    // 0.48. The image is long and bigger, so minScale is 1.35 and fills the width,
                    // double-tap zoom is 2.7 and max is 5.4.
                    if (isBigger) max(scaleW, scaleH) else min(scaleW, scaleH)
                } else {
                    // For images that are not long, isBigger is true, so the smaller ratio fits
                    // the whole image inside the view.
                    if (isBigger) min(scaleW, scaleH) else max(scaleW, scaleH)
                }
                val doubleScale = minScale * 2
                val maxScale = minScale * 2 * 2
                // Long, oversized images are anchored at the start instead of centred.
                scaleImageView.setMinimumScaleType(if (isLong && isBigger) SubsamplingScaleImageView.SCALE_TYPE_START else SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE )
                scaleImageView.minScale = minScale
                scaleImageView.setDoubleTapZoomScale(doubleScale)
                scaleImageView.maxScale = maxScale
            }
            // Runs whether or not the zoom limits were set.
            scaleImageView.setImage(ImageSource.uri(Uri.fromFile(file)))
        }
    }
}
