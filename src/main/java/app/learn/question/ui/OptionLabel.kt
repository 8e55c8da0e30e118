package app.learn.question.ui

/** The letter of an option by its position: 0 → "A", 1 → "B", … */
object OptionLabel {
    /**
     * Letters only for 0 to 25; 25 gives "Z", and larger indexes give non-letters.
     */
    fun labelOf(index: Int): String = ('A' + index).toString()
}
