/*
 * Wraps an ImageBannerBean as a BannerItem for banner lists.
 */
package app.banner.model

import app.appointment.bean.ImageBannerBean

class ImageBannerItem(val bean: ImageBannerBean) : BannerItem()
