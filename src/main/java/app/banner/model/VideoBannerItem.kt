/*
 * Wraps a VideoBannerBean as a BannerItem for banner lists.
 */
package app.banner.model

import app.appointment.bean.VideoBannerBean

class VideoBannerItem(val bean: VideoBannerBean) : BannerItem()
