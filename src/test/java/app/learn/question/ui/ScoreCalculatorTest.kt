/*
 * Checks ScoreCalculator's averages over a fixed set of four questions parsed with Gson, using
 * integer division throughout.
 */
package app.learn.question.ui

import app.school.request.ExerciseQuestion
import app.school.request.OpponentBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Test

class ScoreCalculatorTest {
    /**
     * Question kinds: type 1 is fully answered and correct, type 7 has one of two answers correct,
     * type 2 has one answer missing, and type 6's userAnswer holds its score.
     */
    private val questions: ArrayList<ExerciseQuestion> = Gson().fromJson(
        """[{"type":1,"answers":[{"id":1,"userAnswer":"A","isCorrect":true}]},
        {"type":7,"answers":[{"id":2,"userAnswer":"x","isCorrect":true},{"id":3,"userAnswer":"y"}]},
        {"type":2,"answers":[{"id":4,"userAnswer":"A"},{"id":5}]},
        {"type":6,"answers":[{"id":6,"userAnswer":"73"}]}]""",
        object : TypeToken<ArrayList<ExerciseQuestion>>() {}.type
    )

    /**
     * testId matches an answer id, which ties an opponent's result to that answer.
     */
    private fun result(id: Int, passed: Boolean, score: Int = 0) =
        OpponentBean().apply { testId = id; this.passed = passed; this.score = score }

    @Test
    fun averagesFullyAnsweredQuestionsAndTakesReadAloudScores() {
        // 100 and 50 for the choice kinds, 73 read aloud; the half-answered question is left out
        assertEquals((100 + 50 + 73) / 3, ScoreCalculator.calcAverageScore(questions))
        // the opponent's results on the same answers: 0, 100, its score 40; a missing result is 0
        assertEquals((0 + 100 + 40) / 3, ScoreCalculator.calcAverageTestScore(questions, arrayListOf(result(1, false), result(2, true), result(3, true), result(6, false, 40))))
        // Only answer 2 passed, giving 0 for type 1, 50 for type 7 and 0 for the missing type 6
        // result, so 50 / 3 = 16.
        assertEquals((0 + 50 + 0) / 3, ScoreCalculator.calcAverageTestScore(questions, arrayListOf(result(2, true))))
        // No questions gives 0 rather than a division by zero.
        assertEquals(0, ScoreCalculator.calcAverageScore(arrayListOf()))
    }
}
