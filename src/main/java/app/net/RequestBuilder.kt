/*
 * Builds and sends an HTTP request through chained setters. Callers pick the method, callbacks and
 * an optional lifecycle owner, then a send call packs url, params and callbacks into a RequestTask
 * and starts it. Subclasses supply url, params and parse, and parse also turns strings cached in
 * NetCache back into T. Many methods are aliases that forward to the same setters or to create.
 */
package app.net

import android.app.Activity
import android.app.Dialog
import android.view.View
import androidx.fragment.app.Fragment
import app.net.cache.NetCache
import androidx.core.view.ViewCompat
import java.io.File

abstract class RequestBuilder<T> {
    var tag: String? = null
    var data: T? = null
    var exception: Exception? = null
    /**
     * Holds the owner bound last: each with* call replaces it, and passing null clears it, so the
     * liveness check then always passes.
     */
    private var context: Any? = null
    private var method: RequestTask.HttpMethod = RequestTask.HttpMethod.get
    private var successCallback: ((name: String, data: T, baseApi: RequestBuilder<T>) -> Unit)? = null
    private var failureCallback: ((e: Exception) -> Unit)? = null
    private var progressCallback: ((file: File, current: Long, total: Long) -> Unit)? = null

    /** 构建请求基本参数*/
    private fun buildRequest(): RequestTask<T> {
        // 绑定对象在构建时取值，之后用来判断其是否仍然存活
        val owner = context
        return RequestTask(this, method, getUrl(), getParams(), successCallback, failureCallback, progressCallback) {
            // Reports whether the owner captured at build time is still usable. A View must be
            // attached to a window, an Activity not finishing, a Fragment added and a Dialog
            // showing. Any other value, including no owner, counts as alive, and rebinding after
            // the send does not affect a task already built.
            when (owner) {
                is View -> ViewCompat.isAttachedToWindow(owner)
                is Activity -> !owner.isFinishing
                is Fragment -> owner.isAdded
                is Dialog -> owner.isShowing
                else -> true
            }
        }
    }

    /** 发送GET*/
    fun executeGet(): RequestTask<T> {
        // Overwrites the method, so an earlier asPost has no effect on this send.
        method = RequestTask.HttpMethod.get
        return buildRequest().start()
    }

    /**
     * 读取缓存
     * 返回：
     * 1、如果没有缓存返回null
     * 2、有缓存，相反
     */

    fun readCache(): T? {
        // parse runs only when NetCache returns a string, and any exception it throws reaches the
        // caller.
        return NetCache.get(this)?.let { parse(it) }
    }
    /** 设置GET请求*/
    fun asGet(): RequestBuilder<T> {
        method = RequestTask.HttpMethod.get
        return this
    }
    /** 发送POST*/
    fun executePost(): RequestTask<T> {
        method = RequestTask.HttpMethod.post
        return buildRequest().start()
    }
    /** 设置POST请求*/
    fun asPost(): RequestBuilder<T> {
        method = RequestTask.HttpMethod.post
        return this
    }
    /** 请求成功回调*/
    fun onSuccess(success: (name: String, data: T, baseApi: RequestBuilder<T>) -> Unit): RequestBuilder<T> {
        successCallback = success
        return this
    }
    fun onError(failure: (e: Exception) -> Unit) = onFailure(failure)
    /** 请求失败回调*/
    fun onFailure(failure: (e: Exception) -> Unit): RequestBuilder<T> {
        failureCallback = failure
        return this
    }
    /** 请求进度回调*/
    fun onProgress(progress: (file: File, current: Long, total: Long) -> Unit): RequestBuilder<T> {
        progressCallback = progress
        return this
    }
    /** 按当前请求方式发送 */
    fun create(): RequestTask<T> {
        // Sends with whatever method was set last, which is GET unless asPost or executePost
        // changed it.
        return buildRequest().start()
    }
    /** 绑定生命周期对象*/
    fun withActivity(activity: Activity?): RequestBuilder<T> {
        this.context = activity
        return this
    }

    fun withDialog(dialog: Dialog?): RequestBuilder<T> {
        this.context = dialog
        return this
    }
    fun withView(view: View?): RequestBuilder<T> {
        this.context = view
        return this
    }
    fun withFragment(fragment: Fragment?): RequestBuilder<T> {
        this.context = fragment
        return this
    }
    /** 缓存数据*/
    fun saveToCache(string: String) {
        NetCache.put(this, string)
    }
    fun saveCache(string: String) = saveToCache(string)

    // Names other versions' callers use for binding and sending
    fun bind(activity: Activity?) = withActivity(activity)
    fun bindLifecycle(activity: Activity?) = withActivity(activity)
    /**
     * All of these send with the current method, exactly as create does.
     */
    fun execute() = create()
    fun request() = create()
    fun start() = create()
    fun send() = create()

    /** Subclasses of several versions name these getUrl/url and getParams/params. */
    open fun getUrl(): String = url()
    open fun url(): String = error("no url")
    /**
     * Unless overridden, getParams and params hand RequestTask an empty map.
     */
    open fun getParams(): Map<String, Any?> = params()
    open fun params(): Map<String, Any?> = emptyMap()
    abstract fun parse(json: String): T
}
