/*
 * Paint with a fixed color, used to draw answer-list dividers.
 */
package app.qa.myanswer

import android.graphics.Paint

class DividerPaint: Paint() {

    init {
        color = 0xFFDDDDDD.toInt()
    }
}
