package app.shared.main.core.common.color

/** Colour blending. */
object ArgbUtil {
    /** The colour [fraction] of the way from [startColor] to [endColor], channel by channel (alpha too). */
    fun evaluate(fraction: Float, startColor: Int, endColor: Int): Int {
        // Clamped, so each channel stays within 0..255 and never carries into the next one.
        val f = fraction.coerceIn(0f, 1f)
        var color = 0
        for (shift in intArrayOf(24, 16, 8, 0)) {
            val a = startColor ushr shift and 0xFF
            val b = endColor ushr shift and 0xFF
            // For example, 0xFF000000 to 0xFFFFFFFF at 0.5: alpha stays 255 and each colour
            // channel becomes 0 + 127, giving 0xFF7F7F7F.
            color = color or ((a + ((b - a) * f).toInt()) shl shift)
        }
        return color
    }
}
