package com.talraro.huixue.japan.common.view

/** The volume line of the press-to-talk recorders; the code uses only its level source. */
class VolumeLineView {
    /** Gives the current recording volume. */
    interface VolumeProvider {
        /**
         * This class stores no level, so each call gives the value at that moment.
         */
        fun getVolume(): Float
    }
}
