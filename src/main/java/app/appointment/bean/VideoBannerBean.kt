package app.appointment.bean

import java.io.Serializable

/** A video course in the learn tab's banner: bought or on trial, with its exercise unit. */
class VideoBannerBean : Serializable {
    /**
     * Both flags default to false: not bought, and trial not used.
     */
    var isBought = false
    var isTrialUsed = false
    var unitId = 0
}
