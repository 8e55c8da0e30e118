/*
 * Tests the longest-common-subsequence helper and two scorers of how much of a sentence a heard
 * reading covers. SentenceScorer and SearchHighlighter must agree on every percent and on which
 * characters they colour. Scores ignore punctuation and take the best of several references. The
 * real-sentence case runs under a timeout, so a slow matcher fails rather than hangs.
 */
package app.search.highlight

import android.graphics.Color
import android.text.style.ForegroundColorSpan
import app.lcs.LcsFinder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScoringTest {
    /**
     * LcsFinder compares elements only through a predicate; this one is plain character equality.
     */
    private val same = { a: Char, b: Char -> a == b }
    private val sentence = "私は毎日図書館で日本語の新聞を読んで、友達と話します。"
    private val heard = "わたしは毎日図書館で日本語の新聞をよんで友達とはなします"

    @Test
    fun lcsFindsOneLongestIncreasingMatch() {
        val a = "ABCBDAB".toCharArray().toTypedArray()
        val b = "BDCABA".toCharArray().toTypedArray()
        // ABCBDAB and BDCABA share subsequences of length 4, for example BCBA, so the matrix's
        // largest entry must be 4.
        val matrix = LcsFinder.buildLcsMatrix(a, b, same)
        assertEquals(4, LcsFinder.maxInMatrix(matrix))
        val idx = LcsFinder.longestLcsIndices(a, b, same, matrix)
        assertEquals(4, idx.size)
        // The returned indices into a must rise strictly. The loop below then walks BDCABA left to
        // right, checking that the picked characters occur there in the same order.
        assertTrue(idx.zipWithNext().all { (x, y) -> x < y })
        val picked = idx.map { a[it] }.joinToString("")
        var from = 0
        picked.forEach { c -> from = "BDCABA".indexOf(c, from) + 1; assertTrue(from > 0) }
        // With no element in common the index list is empty, not null.
        assertEquals(0, LcsFinder.longestLcsIndices(arrayOf('x'), arrayOf('y'), same,
            LcsFinder.buildLcsMatrix(arrayOf('x'), arrayOf('y'), same)).size)
    }

    @Test
    fun scorePerfectSentenceAndBestReference() {
        // A sentence scored against itself gives 100. With several references the best one counts,
        // so the unrelated first reference does not lower the score.
        assertEquals(100, SentenceScorer.calcMatchPercent(sentence, listOf(sentence)))
        assertEquals(100, SearchHighlighter.matchPercent(sentence, listOf("違う", sentence)))
        assertEquals(0, SentenceScorer.calcMatchPercent("ねこ", listOf("いぬ")))
    }

    @Test
    fun punctuationIsNotCountedAsMatched() {
        // one of four real characters matches; the shared "。" must not raise the score
        assertEquals(25, SentenceScorer.calcMatchPercent("あいうえ。", listOf("あ。")))
        assertEquals(25, SearchHighlighter.matchPercent("あいうえ。", listOf("あ。")))
    }

    @Test(timeout = 20000)
    fun highlighterScoresARealSentence() {
        val expected = SentenceScorer.calcMatchPercent(sentence, listOf(heard))
        // The heard reading spells some words in kana where the sentence has kanji and leaves out
        // punctuation, so its score must fall strictly between 60 and 99.
        assertTrue(expected in 60..99)
        assertEquals(expected, SearchHighlighter.matchPercent(sentence, listOf(heard)))
    }

    @Test
    fun highlightMarksMatchedOrMissedCharacters() {
        val text = "あいう。"
        // あいう。 against あう: with the flag true, the matched あ at 0 and う at 2 get the first colour.
        // With false, only the missed い at 1 does. The full stop is flagged in neither case.
        val same = SentenceScorer.buildHighlightedText(text, listOf("あう"), Color.RED, Color.BLACK, true)
        assertEquals(listOf(0, 2), flagged(same, Color.RED))
        val missed = SearchHighlighter.highlight(text, listOf("あう"), Color.RED, Color.BLACK, false)
        assertEquals(listOf(1), flagged(missed, Color.RED))
    }

    /**
     * Returns the sorted start offsets of the foreground-colour spans that carry the given colour.
     */
    private fun flagged(s: android.text.SpannableString, color: Int) =
        s.getSpans(0, s.length, ForegroundColorSpan::class.java)
            .filter { it.foregroundColor == color }.map { s.getSpanStart(it) }.sorted()
}
