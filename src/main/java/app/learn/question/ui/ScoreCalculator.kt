/*
 * Averages per-question percentage scores for an exercise in two ways. One uses each answer's own
 * isCorrect flag and entered number. The other uses OpponentBean results looked up by answer id.
 * Both paths first average the answers inside each question, then average the question scores,
 * truncating with integer division at each step. Any question with a blank answer is skipped. An
 * empty list, or one where every question was skipped, yields 0.
 */
package app.learn.question.ui

import app.school.request.ExerciseQuestion
import app.school.request.OpponentBean

/**
 * 成绩计算工具。
 */
internal object ScoreCalculator {

    /**
     * Linear search. When testIds repeat, the first entry wins, and null means the answer has no
     * result.
     */
    private fun findTestResult(testId: Int, testMsg: ArrayList<OpponentBean>): OpponentBean? {
        for (bean in testMsg) {
            if (testId == bean.testId) return bean
        }
        return null
    }

    /**
     * Returns -1 when any answer is blank, so the caller leaves the whole question out of the
     * average. Choice-like types give 100 per correct answer, averaged over the answers, so two
     * answers with one correct give (100 + 0) / 2 = 50.
     */
    private fun getQuestionScore(questionBean: ExerciseQuestion): Int {
        var score = 0
        var answerCount = 0

        val type = questionBean.type
        if (type == ExerciseQuestion.Type.singleChoice() || type == ExerciseQuestion.Type.multipleChoice()
            || type == ExerciseQuestion.Type.judgment() || type == ExerciseQuestion.Type.matching()
            || type == ExerciseQuestion.Type.cloze() || type == ExerciseQuestion.Type.sorting()
        ) {
            questionBean.answers.forEach {
                if (it.userAnswer.isNotEmpty()) {
                    if (it.isCorrect) {
                        score += 100
                    }
                    answerCount++
                } else {
                    return -1
                }
            }
        } else if (type == ExerciseQuestion.Type.numeric()) {
            questionBean.answers.forEach {
                if (it.userAnswer.isNotEmpty()) {
                    // Non-integer text throws NumberFormatException, which propagates out of
                    // calcAverageScore. Numeric answers 80 and 90 score (80 + 90) / 2 = 85.
                    score += it.userAnswer.toInt()
                    answerCount++
                } else {
                    return -1
                }
            }
        }
        // Integer division truncates; a type not listed here leaves answerCount at 0 and scores 0,
        // and is still counted as valid.
        return if (answerCount != 0) score / answerCount else 0
    }

    /**
     * Follows the same rules as getQuestionScore but scores from testMsg. A choice-like answer
     * earns 100 only if its result exists and passed. A numeric answer adds its result's score. An
     * answer with no matching result still counts toward the divisor, scoring 0.
     */
    private fun getTestScore(questionBean: ExerciseQuestion, testMsg: ArrayList<OpponentBean>): Int {
        var score = 0
        var answerCount = 0

        val type = questionBean.type
        if (type == ExerciseQuestion.Type.singleChoice() || type == ExerciseQuestion.Type.multipleChoice()
            || type == ExerciseQuestion.Type.judgment() || type == ExerciseQuestion.Type.matching()
            || type == ExerciseQuestion.Type.cloze() || type == ExerciseQuestion.Type.sorting()
        ) {
            questionBean.answers.forEach {
                if (it.userAnswer.isNotEmpty()) {
                    val testBean = findTestResult(it.id, testMsg)

                    if (testBean != null && testBean.passed) {
                        score += 100
                    }

                    answerCount++
                } else {
                    return -1
                }
            }
        } else if (type == ExerciseQuestion.Type.numeric()) {
            questionBean.answers.forEach {
                if (it.userAnswer.isNotEmpty()) {
                    val testBean = findTestResult(it.id, testMsg)
                    if (testBean != null) {
                        score += testBean.score
                    }

                    answerCount++
                } else {
                    return -1
                }
            }
        }
        return if (answerCount != 0) score / answerCount else 0
    }

    fun calcAverageScore(questionBeanList: ArrayList<ExerciseQuestion>): Int {
        var score = 0
        var validCnt = 0

        for (questionBean in questionBeanList) {
            val sco = getQuestionScore(questionBean)
            // A negative score marks a question with a blank answer, so it adds to neither the sum
            // nor the count. For example, question scores 50, -1 and 75 give (50 + 75) / 2 = 62.
            if (sco >= 0) {
                validCnt++
                score += sco
            }
        }
        return if (validCnt != 0) score / validCnt else 0
    }

    fun calcAverageTestScore(
        questionBeanList: ArrayList<ExerciseQuestion>,
        testMsg: ArrayList<OpponentBean>
    ): Int {
        var score = 0
        var validCnt = 0

        // testMsg is only searched here, once per answer. The same blank-answer skipping and
        // truncating average apply as in calcAverageScore.
        for (questionBean in questionBeanList) {
            val sco = getTestScore(questionBean, testMsg)
            if (sco >= 0) {
                validCnt++
                score += sco
            }
        }
        return if (validCnt != 0) score / validCnt else 0
    }
}
