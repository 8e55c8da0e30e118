package app.api.lesson.bean

import app.appointment.bean.ImageBannerBean

/** One of the user's classes: the learn tab shows each as an image banner. */
typealias ClassBean = ImageBannerBean
