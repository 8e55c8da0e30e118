package app.learn.question.ui

import app.school.request.ExerciseQuestion
import com.talraro.huixue.japan.module.learn.question.QuestionResultAdapter

/** The mistake book's rows: each question answered wrongly, with the last answer given and the right one. */
class MistakeAdapter : QuestionResultAdapter() {
    /**
     * Hands the list to the shared result adapter's setData unchanged.
     */
    fun setList(list: ArrayList<ExerciseQuestion>) = setData(list)
}
