/*
 * Shows the network-error toast, and instance returns this object itself.
 */
package app.network

import android.content.Context
import app.util.ToastUtil
import com.talraro.huixue.japan.R

object NetworkUtil {
    val instance get() = this

    fun showNetworkError(context: Context) = ToastUtil.show(context.getString(R.string.class_network_error))
}
