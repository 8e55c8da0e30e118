/*
 * Shows a share sheet over the current screen and sends web or image content to a chosen social
 * channel through the Umeng share SDK. Callers must call start, which puts the content and
 * listener into companion fields that the activity reads in onCreate and clears in onDestroy. A
 * tap on a channel checks that the app is installed, builds a ShareAction from the content type
 * and shows a loading dialog. Every SDK callback ends in the overridden finish, which plays a fade
 * and slide-out animation before the activity really closes.
 */
package com.zalrano.common.share

import android.Manifest
import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talraro.huixue.japan.R
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import app.fileutil.DensityUtil
import app.imageloader.ImageLoader
import app.util.ToastUtil
import app.carousel.LoadingDialog

import kotlinx.android.synthetic.main.share_activity.*

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class ShareActivity : Activity() {

    companion object {
        /**
         * Content is handed over through these static fields, not through the Intent, so they hold
         * only from start until the next onDestroy.
         */
        private var baseShare: BaseShare? = null
        private var onListener: OnListener? = null

        /**
         * Calling this again before the earlier activity is destroyed overwrites both fields, and
         * the earlier activity's onDestroy then sets them to null for the new one too.
         */
        fun start(context: Context, baseShare: BaseShare, onListener: OnListener? = null) {
            ShareActivity.baseShare = baseShare
            ShareActivity.onListener = onListener
            context.startActivity(Intent(context, ShareActivity::class.java))
        }
    }

    /**
     * Duration in milliseconds, used for both the opening and closing fade of the shade and slide
     * of the bottom panel.
     */
    private val animateDuration: Long = 150L
    private val umShareAPI by lazy { UMShareAPI.get(this) }
    private val list: ChannelList = ChannelList()
    /**
     * Created lazily on the first channel tap and dismissed in onRestart, when the user comes back
     * from the target app.
     */
    private val loadingProgress by lazy { LoadingDialog(this) }
    /**
     * The loading dialog is shown only when share returns true, so it stays hidden while a storage
     * permission request is pending.
     */
    private val adapter = ShareListAdapter(object : ShareListAdapter.OnChannelClickListener {
        override fun onChannelClick(channel: ShareChannel) {
            if (isInstall(channel)) {
                if (share(channel)) {
                    loadingProgress.show()
                }
            } else {
                ToastUtil.show(getString(channel.notInstalledRes))
            }
        }
    })

    /**
     * onSuccess is called only from the share result callback, while dismiss is called on every
     * onDestroy, whether or not the share succeeded.
     */
    interface OnListener {
        fun onSuccess()
        fun dismiss()
    }

    /**
     * Fixes the four channels and the order they appear in the horizontal list, each paired with
     * its icon, label, SDK platform and not-installed message.
     */
    class ChannelList : ArrayList<ShareChannel>() {

        init {
            add(ShareChannel(R.drawable.share_icon_wx_circle, R.string.share_channel_name_wx_circle, SHARE_MEDIA.WEIXIN_CIRCLE, R.string.share_channel_not_install_wx))
            add(ShareChannel(R.drawable.share_icon_wx, R.string.share_channel_name_wx, SHARE_MEDIA.WEIXIN, R.string.share_channel_not_install_wx))
            add(ShareChannel(R.drawable.share_icon_sina, R.string.share_channel_name_sina, SHARE_MEDIA.SINA, R.string.share_channel_not_install_sina))
            add(ShareChannel(R.drawable.share_icon_qq, R.string.share_channel_name_qq, SHARE_MEDIA.QQ, R.string.share_channel_not_install_qq))
        }

    }

    /**
     * The real finish runs only when the slide-out animation ends or is cancelled, so every path
     * that closes the sheet, including the SDK callbacks, gets the closing animation.
     */
    override fun finish() {
        btn_shade.alpha = 1F
        btn_shade.animate().alpha(0F).setDuration(animateDuration).start()
        ll_bottom.animate().translationY(ll_bottom.height.toFloat()).setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}
            override fun onAnimationEnd(animation: Animator?) {
                super@ShareActivity.finish()
            }

            override fun onAnimationCancel(animation: Animator?) {
                super@ShareActivity.finish()
            }

            override fun onAnimationStart(animation: Animator?) {}
        }).setDuration(animateDuration).start()
    }

    /**
     * Forwarding the result lets the share SDK receive the answer from the target app and fire the
     * UMShareListener callbacks.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        umShareAPI.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On O and later the status bar is made transparent over a full-screen layout and the
        // navigation bar is set to white with dark icons. On Lollipop only the status bar is made
        // transparent, and KitKat falls back to a translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)// This flag should be set to apply a new color.
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = android.graphics.Color.WHITE
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)// This flag should be set to apply a new color.
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        setContentView(R.layout.share_activity)
        btn_shade.setOnClickListener {
            finish()
        }
        // When no content was set through start, the activity closes at once and the list is never
        // set up.
        baseShare?.apply {
            init(this)
        } ?: finish()

        // Turns off the system transition so only the custom fade and slide animations are shown.
        overridePendingTransition(0, 0)
        btn_shade.alpha = 0F
        btn_shade.animate().alpha(1F).setDuration(animateDuration).start()
        ll_bottom.translationY = ll_bottom.height.toFloat()
        ll_bottom.animate().translationY(0F).setDuration(animateDuration).start()
    }

    /**
     * Clearing the companion fields stops the content and listener from being held after the sheet
     * closes.
     */
    override fun onDestroy() {
        super.onDestroy()
        onListener?.dismiss()
        onListener = null
        baseShare = null
    }

    override fun onPause() {
        overridePendingTransition(0, 0)
        super.onPause()
    }

    override fun onRestart() {
        super.onRestart()
        loadingProgress.dismiss()
    }

    /**
     * Names the file share<millis>.jpg in the external cache directory. If that name already
     * exists, the method calls itself again to get a new timestamp. Both !! calls throw if the
     * cache directory is not available.
     */
    private fun getTempFile(): File {
        val path = "${externalCacheDir!!.path}/share${System.currentTimeMillis()}.jpg"
        return File(path).apply {
            parentFile!!.mkdirs()
            if (exists()) {
                return getTempFile()
            }
        }
    }

    /**
     * Sets up the channel list and its spacing, then picks the preview image from the content
     * type.
     */
    private fun init(baseShare: BaseShare) {
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            private val offset: Int = DensityUtil.dp2px(this@ShareActivity, 16f)
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.top = 0
                outRect.bottom = 0
                // The first position gets a 16dp left gap and the last a 16dp right gap, while
                // middle items get no side gap. With four channels that is positions 0 and 3, and
                // a position of -1 (view not bound) is treated as first.
                if (recyclerView.getChildAdapterPosition(view) <= 0) {
                    outRect.left = offset
                    outRect.right = 0
                } else if (recyclerView.getChildAdapterPosition(view) >= adapter.itemCount - 1) {
                    outRect.left = 0
                    outRect.right = offset
                }
            }
        })
        adapter.setData(list)
        // The preview uses the bitmap first, then the URL, then the file, and non-image content
        // clears the background.
        when (baseShare) {
            is ImageShare -> {
                when {
                    (baseShare.bitmap != null) -> {
                        image.setImageBitmap(baseShare.bitmap)
                    }
                    baseShare.url.isNotEmpty() -> {
                        ImageLoader.loadImage(this, baseShare.url, image)
                    }
                    baseShare.file != null -> {
                        ImageLoader.loadImage(this, baseShare.file.path, image)
                    }
                    else -> {
                        image.setBackgroundResource(0)
                    }
                }
            }
            else -> {
                image.setBackgroundResource(0)
            }
        }
    }

    /**
     * Sina is always treated as installed, while every other platform asks the SDK whether its app
     * is present.
     */
    private fun isInstall(channel: ShareChannel): Boolean {
        return if (SHARE_MEDIA.SINA == channel.platform) {
            true
        } else umShareAPI.isInstall(this, channel.platform)
    }

    /**
     * Copies the file in 1024-byte chunks until read returns -1. The use blocks close both streams
     * even when an exception is thrown.
     */
    private fun copyFile(fromFile: File, toFile: File): File {
        FileInputStream(fromFile).use { fi ->
            FileOutputStream(toFile).use { fo ->
                val buf = ByteArray(1024)
                var len: Int
                do {
                    len = fi.read(buf)
                    if (len == -1) break
                    fo.write(buf, 0, len)
                } while (true)
            }
        }
        return toFile
    }

    /**
     * Returns false only when sharing to QQ on M or later without storage permission. The request
     * is made but the share does not resume here, so the user has to tap again. In every other
     * case it returns true, even when no content is set.
     */
    private fun share(channel: ShareChannel): Boolean {
        if (channel.platform == SHARE_MEDIA.QQ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
                    return false
                }
            }
        }
        baseShare?.apply {
            val shareAction = ShareAction(this@ShareActivity).apply {
                // Cancel, result and error all close the sheet, and only a result notifies the
                // listener.
                setPlatform(channel.platform).setCallback(object : UMShareListener {
                    override fun onCancel(platform: SHARE_MEDIA) {
                        finish()
                    }

                    override fun onResult(platform: SHARE_MEDIA) {
                        onListener?.onSuccess()
                        finish()
                    }

                    override fun onStart(platform: SHARE_MEDIA) {}

                    override fun onError(platform: SHARE_MEDIA, error: Throwable) {
                        ToastUtil.show("${error.message}")
                        finish()
                    }

                })
            }
            when (this) {
                is WebShare -> {
                    // The thumbnail uses the bitmap first, then the URL, then a fallback decoded
                    // from resources. All of them are sent as scaled JPEG.
                    val image = when {
                        this.thumbBitmap != null -> {
                            UMImage(this@ShareActivity, this.thumbBitmap)
                        }
                        this.thumbUrl.isNotEmpty() -> {
                            UMImage(this@ShareActivity, this.thumbUrl)
                        }
                        else -> {
                            UMImage(this@ShareActivity, BitmapFactory.decodeResource(resources, 0))
                        }
                    }.apply {
                        compressFormat = Bitmap.CompressFormat.JPEG
                        compressStyle = UMImage.CompressStyle.SCALE
                    }
                    val umWeb = UMWeb(this.url)
                    // Only Sina gets the suffix, appended directly with no separator: description
                    // "A" with suffix "B" gives "AB".
                    if (channel.platform == SHARE_MEDIA.SINA) {
                        umWeb.title = this.title
                        umWeb.description = "${this.description}${this.descriptionSuffix}"
                    } else {
                        umWeb.title = this.title
                        umWeb.description = this.description
                    }
                    umWeb.setThumb(image)
                    shareAction.withMedia(umWeb).share()
                }
                is ImageShare -> {
                    val image = when {
                        this.bitmap != null -> {
                            UMImage(this@ShareActivity, this.bitmap)
                        }
                        this.url.isNotEmpty() -> {
                            UMImage(this@ShareActivity, this.url)
                        }
                        this.file != null -> {
                            // The source file is copied to a new uniquely named temp file in the
                            // external cache before it is passed to the SDK, so every share writes
                            // a fresh copy.
                            UMImage(this@ShareActivity, copyFile(this.file, getTempFile()))
                        }
                        else -> UMImage(this@ShareActivity, BitmapFactory.decodeResource(resources, 0))
                    }.apply {
                        compressFormat = Bitmap.CompressFormat.JPEG
                        compressStyle = UMImage.CompressStyle.SCALE
                    }
                    // Both branches use the same subject, and only Sina gets the text suffix
                    // appended.
                    if (channel.platform == SHARE_MEDIA.SINA) {
                        shareAction.withSubject(subject)
                        shareAction.withText("${this.text}${this.textSuffix}")
                    } else {
                        shareAction.withSubject(subject)
                        shareAction.withText(this.text)
                    }
                    // The shared image is also used as its own thumbnail.
                    image.setThumb(image)
                    shareAction.withMedia(image).share()
                }
            }
        }
        return true
    }
}
