/*
 * Wraps Glide behind one singleton: each public entry turns an Activity, Fragment, View or Context
 * into a RequestManager through requestsFor, then hands it to a private loader that builds one
 * kind of request (URL, resource id, Bitmap, GIF, blurred, or file download). The display loaders
 * share one chain of placeholder, error and fallback drawables with memory and full disk caching,
 * ending in into(imageView); a null view or a null manager makes them return without loading.
 * Downloads register a progress listener under the URL, report loading(true), and give a
 * FileTarget the caller's callbacks, which receive the cached File or the failure. The short names
 * at the end only forward to these entries.
 */
package app.imageloader

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.net.ProgressListeners
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import jp.wasabeef.glide.transformations.BlurTransformation
import java.io.File

/**
 * 图片加载
 */

@SuppressLint("CheckResult")
object ImageLoader {

    /**
     * 方法功能：加载Image资源id
     */
    private fun loadResourceId(
        glideRequests: RequestManager?,
        imageId: Int?,
        imageView: ImageView?,
        defaultImage: Int = 0
    ) {
        // The ImageView check comes first, so a call without a view does nothing even when a
        // manager exists; after either early return the view keeps whatever it showed before.
        imageView ?: return
        glideRequests ?: return
        // A null imageId reaches Glide as a null model, which Glide answers with the fallback
        // drawable rather than the error one.
        glideRequests.load(imageId)
            ?.let {
                // The placeholder shows while loading, error on failure and fallback for a null
                // model; with the default of 0 none of them shows, since 0 is never a valid
                // resource id. ALL caches both the source data and the decoded result, and into()
                // cancels any earlier request on the same view.
                it.placeholder(defaultImage)
                    ?.error(defaultImage)
                    ?.fallback(defaultImage)
                    ?.skipMemoryCache(false)?.diskCacheStrategy(DiskCacheStrategy.ALL)
                    ?.into(imageView)

            }


    }

    /**
     * 方法功能：加载Image资源地址
     */
    private fun loadUrl(
        glideRequests: RequestManager?,
        imageUrl: String?,
        imageView: ImageView?,
        defaultImage: Int = 0
    ) {
        imageView ?: return
        glideRequests ?: return
        // Same chain as loadResourceId; a null imageUrl leaves the view on the fallback drawable,
        // and a URL that fails to load leaves it on the error drawable.
        glideRequests.load(imageUrl)
            ?.let {
                it.placeholder(defaultImage)
                    ?.error(defaultImage)
                    ?.fallback(defaultImage)
                    ?.skipMemoryCache(false)?.diskCacheStrategy(DiskCacheStrategy.ALL)
                    ?.into(imageView)
            }
    }

    /**
     * 方法功能：加载Bitmap资源地址
     */
    private fun loadBitmap(
        glideRequests: RequestManager?,
        imageUrl: String?,
        imageView: ImageView?,
        defaultImage: Int = 0
    ) {
        imageView ?: return
        glideRequests ?: return
        // asBitmap makes Glide decode to a single Bitmap, so an animated source shows only its
        // first frame.
        glideRequests.asBitmap()
            ?.let {
                it.load(imageUrl)?.placeholder(defaultImage)
                    ?.error(defaultImage)
                    ?.fallback(defaultImage)
                    ?.skipMemoryCache(false)?.diskCacheStrategy(DiskCacheStrategy.ALL)
                    ?.into(imageView)
            }
    }

    /**
     * 方法功能：加载GIF资源地址
     */
    private fun loadGif(
        glideRequests: RequestManager?,
        imageUrl: String?,
        imageView: ImageView?,
        defaultImage: Int = 0
    ) {
        imageView ?: return
        glideRequests ?: return
        // asGif makes Glide decode only GIF data; a source that is not a GIF fails and shows the
        // error drawable.
        glideRequests.asGif()
            ?.let {
                it.load(imageUrl)
                    ?.placeholder(defaultImage)
                    ?.error(defaultImage)
                    ?.fallback(defaultImage)
                    ?.skipMemoryCache(false)
                    ?.diskCacheStrategy(DiskCacheStrategy.ALL)
                    ?.into(imageView)
            }
    }

    /**
     * 方法功能：高斯模糊加载图片
     */
    private fun loadBlurred(
        glideRequests: RequestManager?,
        imageUrl: String?,
        imageView: ImageView?
    ) {
        imageView ?: return
        glideRequests ?: return
        glideRequests.load(imageUrl)
            ?.let {
                // BlurTransformation takes a radius of 25 and a sampling of 20, so the image is
                // scaled down by 20 before blurring; all three fallback drawables are fixed at 0,
                // so nothing shows before or instead of the image.
                it.transform(BlurTransformation(25, 20))
                    ?.placeholder(0)
                    ?.error(0)
                    ?.fallback(0)
                    ?.skipMemoryCache(false)
                    ?.diskCacheStrategy(DiskCacheStrategy.ALL)
                    ?.into(imageView)
            }
    }

    /**
     * 方法功能：加载Image资源地址到ImageView
     */
    fun loadFromFragmentActivity(
        fragmentActivity: FragmentActivity?,
        imageUrl: String?,
        imageView: ImageView?,
        defaultImage: Int = 0
    ) {
        loadUrl(requestsFor(fragmentActivity), imageUrl, imageView, defaultImage)
    }

    /**
     * Same as loadFromFragmentActivity but blurred, and it takes no default image.
     */
    fun loadBlurredFromFragmentActivity(
        fragmentActivity: FragmentActivity?, imageUrl: String?,
        imageView: ImageView?
    ) {
        loadBlurred(requestsFor(fragmentActivity), imageUrl, imageView)
    }

    /**
     * 方法功能：加载Image资源地址到ImageView
     */
    fun loadFromFragment(
        fragment: Fragment?,
        imageUrl: String?,
        imageView: ImageView?,
        defaultImage: Int = 0
    ) {
        loadUrl(requestsFor(fragment), imageUrl, imageView, defaultImage)
    }

    /**
     * 方法功能：加载Image资源id到ImageView
     */
    fun loadResourceFromFragment(
        fragment: Fragment?,
        imageId: Int?,
        imageView: ImageView?,
        defaultImage: Int = 0
    ) {
        loadResourceId(requestsFor(fragment), imageId, imageView, defaultImage)
    }

    /**
     * 方法功能：加载Image资源地址到ImageView
     */
    fun loadFromView(
        view: View?,
        imageUrl: String?,
        imageView: ImageView?,
        defaultImage: Int = 0
    ) {
        // The view only chooses the RequestManager scope; the image goes into imageView, which may
        // be a different view.
        loadUrl(requestsFor(view), imageUrl, imageView, defaultImage)
    }

    /**
     * 方法功能：加载Image资源id到ImageView
     */
    fun loadResourceFromView(
        view: View?,
        imageId: Int?,
        imageView: ImageView?,
        defaultImage: Int = 0
    ) {
        loadResourceId(requestsFor(view), imageId, imageView, defaultImage)
    }

    /**
     * 方法功能：加载Gif资源地址到ImageView
     */
    fun loadGifFromView(
        view: View?,
        imageUrl: String?,
        imageView: ImageView?,
        defaultImage: Int = 0
    ) {
        loadGif(requestsFor(view), imageUrl, imageView, defaultImage)
    }

    /**
     * 方法功能：加载Bitmap资源地址到ImageView
     */
    fun loadBitmapFromView(
        view: View?,
        imageUrl: String?,
        imageView: ImageView?,
        defaultImage: Int = 0
    ) {
        loadBitmap(requestsFor(view), imageUrl, imageView, defaultImage)
    }

    /**
     * 方法功能：加载Image资源地址到ImageView
     */
    fun loadFromContext(
        context: Context?,
        imageUrl: String?,
        imageView: ImageView?,
        defaultImage: Int = 0
    ) {
        // An application Context gives a manager tied to the application rather than to a screen,
        // so its loads are not paused or cleared with any screen.
        loadUrl(requestsFor(context), imageUrl, imageView, defaultImage)
    }

    /**
     * 方法功能：加载Image资源地址到ImageView
     */
    fun loadFromActivity(
        activity: Activity?,
        imageUrl: String?,
        imageView: ImageView?,
        defaultImage: Int = 0
    ) {
        loadUrl(requestsFor(activity), imageUrl, imageView, defaultImage)
    }

    /**
     * 方法功能：根据不同的context创建不同的glideRequests
     */
    private fun requestsFor(owner: Any?): RequestManager? {
        // Exceptions from Glide.with are printed and turned into null. Every caller then
        // returns without loading anything and without reporting an error.
        try {
            // Branches are tested in order, so an Activity, which is also a Context, gets the
            // Activity overload and its lifecycle rather than the Context one; any other type,
            // null included, yields null.
            return when (owner) {
                is Activity -> Glide.with(owner)
                is View -> Glide.with(owner)
                is Fragment -> Glide.with(owner)
                is android.app.Fragment -> Glide.with(owner)
                is FragmentActivity -> Glide.with(owner)
                is Context -> Glide.with(owner)
                else -> null
            }
        } catch (e: Exception) {
            // A destroyed Activity is one case in which Glide.with throws
            // IllegalArgumentException.
            e.printStackTrace()
        }

        return null
    }

    /**
     * 方法功能：文件下载成功转缓存图片
     */

    fun downloadFromContext(
        context: Context?,
        imageUrl: String,
        loading: (Boolean) -> Unit,
        success: (String, File) -> Unit,
        failed: () -> Unit,
        progress: ((Long, Long) -> Unit)? = null
    ) {
        // progress defaults to null and is passed on unchanged to ProgressListeners.
        downloadFile(requestsFor(context), imageUrl, loading, success, failed, progress)
    }

    fun downloadFromFragment(
        fragment: Fragment?,
        imageUrl: String,
        loading: (Boolean) -> Unit,
        success: (String, File) -> Unit,
        failed: () -> Unit,
        progress: ((Long, Long) -> Unit)? = null
    ) {
        downloadFile(requestsFor(fragment), imageUrl, loading, success, failed, progress)
    }

    fun downloadFromView(
        view: View?,
        imageUrl: String,
        loading: (Boolean) -> Unit,
        success: (String, File) -> Unit,
        failed: () -> Unit,
        progress: ((Long, Long) -> Unit)? = null
    ) {
        // With a View, Glide looks for the Fragment or Activity that holds the view and scopes the
        // download to it.
        downloadFile(requestsFor(view), imageUrl, loading, success, failed, progress)
    }

    private fun downloadFile(
        glideRequests: RequestManager?,
        imageUrl: String,
        loading: (Boolean) -> Unit,
        success: (String, File) -> Unit,
        failed: () -> Unit, progress: ((Long, Long) -> Unit)?
    ) {
        // Without requests (no context) the download fails at once, with no listener left behind.
        if (glideRequests == null) return failed()
        // The progress listener is keyed by imageUrl and registered before the request begins.
        ProgressListeners.addListener(imageUrl, progress)
        // loading(true) fires before Glide starts, and FileTarget.onLoadStarted fires it again, so
        // the callback may see it twice; FileTarget reports loading(false) after success, failure
        // or clear.
        loading(true)
        // downloadOnly fetches the source into Glide's disk cache and delivers the cached File
        // instead of a decoded image; each call gets a new FileTarget carrying imageUrl, so
        // success gets back the URL it asked for.
        glideRequests.downloadOnly()
            .load(imageUrl)
            .into(FileTarget(loading, failed, success, imageUrl))
    }

    // Names other callers use
    val instance get() = this

    /**
     * Kotlin picks between the two loadImage overloads by their parameter types: this one shows an
     * image in a view, while the one taking callbacks downloads a file.
     */
    fun loadImage(context: Context?, imageUrl: String?, imageView: ImageView?, defaultImage: Int = 0) =
        loadFromContext(context, imageUrl, imageView, defaultImage)

    fun loadAvatar(context: Context?, imageUrl: String?, imageView: ImageView?, defaultImage: Int = 0) =
        loadFromContext(context, imageUrl, imageView, defaultImage)

    fun loadWithPlaceholder(view: View?, imageUrl: String?, imageView: ImageView?, defaultImage: Int = 0) =
        loadFromView(view, imageUrl, imageView, defaultImage)

    /**
     * Downloads with no progress callback; it does the same as download under another name.
     */
    fun loadImage(context: Context?, imageUrl: String, loading: (Boolean) -> Unit, success: (String, File) -> Unit, failed: () -> Unit) =
        downloadFromContext(context, imageUrl, loading, success, failed)

    fun download(context: Context?, imageUrl: String, loading: (Boolean) -> Unit, success: (String, File) -> Unit, failed: () -> Unit) =
        downloadFromContext(context, imageUrl, loading, success, failed)
}
