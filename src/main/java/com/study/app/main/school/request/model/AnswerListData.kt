package com.study.app.main.school.request.model

import app.school.request.ExerciseQuestion

/** A paper's questions (marked against the answers sent, if any) and, after a submission, its accuracy. */
class AnswerListData {
    /**
     * Starts empty rather than null, so it can be iterated at once.
     */
    var questions: ArrayList<ExerciseQuestion> = ArrayList()
    var accuracy: Int = 0
}
