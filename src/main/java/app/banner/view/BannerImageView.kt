/*
 * Shows one banner as a rounded, center-cropped image that fills its parent. setBannerBean loads
 * the bean's imageUrl into the view. Tapping the view opens the bean's link in WebViewActivity
 * unless the link is empty.
 */
package app.banner.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import app.appointment.bean.BannerBean
import app.fileutil.DensityUtil
import app.imageloader.ImageLoader
import com.makeramen.roundedimageview.RoundedImageView
import com.talraro.huixue.japan.ui.web.WebViewActivity

class BannerImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RoundedImageView(context, attrs) {

    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        scaleType = ImageView.ScaleType.CENTER_CROP

        // The radius comes from DensityUtil.dpToPx for 16f and is turned into a Float for
        // cornerRadius.
        cornerRadius = DensityUtil.dpToPx(context, 16f).toFloat()
    }

    fun setBannerBean(bean: BannerBean) {
        ImageLoader.loadFromView(this, bean.imageUrl, this)
        // The listener captures this bean, so calling setBannerBean again replaces both the image
        // and the link target.
        setOnClickListener {
            if (bean.link.isNotEmpty()) {
                WebViewActivity.start(context, bean.link)
            }
        }
    }
}
