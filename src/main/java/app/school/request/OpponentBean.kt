package app.school.request

import java.io.Serializable

/** The PK opponent's result on one answer: [testId] is the answer's id, [score] a numeric answer's score. */
class OpponentBean : Serializable {
    var testId: Int = 0
    var passed: Boolean = false
    /**
     * Read for numeric answers; other answers go by passed.
     */
    var score: Int = 0
}
