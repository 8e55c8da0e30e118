package app.banner.model

import java.io.Serializable

/**
 * One entry of the learn tab's banner: a class ([ImageBannerItem]) or a video course
 * ([VideoBannerItem]). Serializable so a screen can be handed one as an extra.
 */
open class BannerItem : Serializable
