package app.imageloader

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import app.log.AppLogger
import java.io.File

/**
 * 方法功能：文件下载
 */

class FileTarget(
    private val loading: (Boolean) -> Unit,
    private val failed: () -> Unit,
    private val success: (String, File) -> Unit,
    private val url: String
) : CustomTarget<File>() {
    /**
     * A callback indicating that the load has finished successfully.
     *
     * @param resource       The loaded resource.
     * @param transition
     */
    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
        AppLogger.d("loadImageSource","onResourceReady")
        // success runs before loading(false), so a caller reacting to loading(false) already has
        // the file.
        success(url, resource)
        loading(false)
    }

    /**
     * A callback indicating that the load has failed.
     *
     * @param errorDrawable The error drawable to optionally show.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {
        // failed is reported before loading(false), so the failure is known by the time loading
        // ends.
        super.onLoadFailed(errorDrawable)
        AppLogger.d("loadImageSource","onLoadFailed")
        failed()
        loading(false)
    }

    /**
     * Called by Glide after a load is started.
     *
     * @param placeholder The placeholder drawable to optionally show.
     */
    override fun onLoadStarted(placeholder: Drawable?) {
        super.onLoadStarted(placeholder)
        AppLogger.d("loadImageSource","onLoadStarted")
        // This is a second loading(true) for downloads already started by downloadFile.
        loading(true)
    }

    /**
     * Called when the load is cleared.
     *
     * @param placeholder The placeholder drawable to optionally show.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        // Unlike the other overrides, this one does not call super. It only resets the loading
        // callback.
        AppLogger.d("loadImageSource","onLoadCleared")
        loading(false)
    }
}
