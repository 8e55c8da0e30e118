/*
 * Converts between dp and pixels using the display density, rounding to the nearest whole pixel.
 */
package app.fileutil

import android.content.Context

object DensityUtil {
    /**
     * Adding 0.5 before truncation rounds the result. For example, at density 2.75, 10 dp gives
     * 27.5 + 0.5, which truncates to 28 px.
     */
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = dp2px(context, dp)

    @JvmStatic
    fun dip2px(context: Context, dp: Float): Int = dp2px(context, dp)

    @JvmStatic
    fun px2dp(context: Context, px: Int): Int = (px / context.resources.displayMetrics.density + 0.5f).toInt()
}
