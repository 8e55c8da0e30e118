/*
 * Finds, for a given string, the in-order character match against whichever candidate string
 * shares the most characters. It turns that match into colored text or a percentage score.
 * highlight and matchPercent both go through findBestMatchIndices, which runs matchIndicesFor
 * against each candidate and keeps the longest index list. stripPunctuation decides which
 * characters count, so whitespace and the 、 and 。 marks are never flagged as unmatched and never
 * counted in the score.
 */
package app.search.highlight

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import app.lcs.LcsFinder

/**
 * In-order (longest common subsequence) matching of characters against candidate strings.
 */
object SearchHighlighter {

    /**
     * Returns the positions in string that are absent from indexList and are not whitespace, 、 or
     * 。. For "a、b" with indexList [0], the result is [2].
     */
    private fun findUnmatchedIndices(string: String, indexList: MutableList<Int>): ArrayList<Int> {
        val result = ArrayList<Int>()
        for (i in string.indices) {
            val char = string.substring(i, i + 1)
            if (!indexList.contains(i) && stripPunctuation(char).isNotEmpty()) {
                result.add(i)
            }
        }
        return result
    }

    /**
     * Strict greater-than keeps the first candidate among equal-length matches. An empty
     * stringList yields an empty list, so nothing counts as matched.
     */
    private fun findBestMatchIndices(string: String, stringList: List<String>): ArrayList<Int> {
        var maxSubsequence = ArrayList<Int>() // 最优子序列

        stringList.forEach {
            val currSubsequence = matchIndicesFor(string, it)
            if (currSubsequence.size > maxSubsequence.size) {
                maxSubsequence.clear()
                maxSubsequence.addAll(currSubsequence)
            }
        }

        return maxSubsequence
    }

    private fun findCharIndices(string1: String, string2: String): ArrayList<Int> {
        var result = ArrayList<Int>()

        for (i in string1.indices) {
            val char = string1.substring(i, i + 1)
            if (string2.contains(char)) {
                result.add(i)
            }
        }

        return result
    }

    /**
     * Callers use the returned list as positions into string1; characters are compared by exact
     * char equality.
     */
    private fun matchIndicesFor(string1: String, string2: String): ArrayList<Int> {
        // Longest in-order match, by the LCS table instead of trying every subsequence
        val chars1 = string1.toCharArray().toTypedArray()
        val chars2 = string2.toCharArray().toTypedArray()
        val same = { a: Char, b: Char -> a == b }
        return LcsFinder.longestLcsIndices(chars1, chars2, same, LcsFinder.buildLcsMatrix(chars1, chars2, same))
    }

    private fun stripPunctuation(string: String): String {
        return string.trim()
            .replace("、", "")
            .replace("。", "")
            .replace(" ", "")
            .replace("\r", "")
            .replace("\n", "")
    }

    /**
     * 高亮指定字符(colorFlag和colorNormal的区别)
     * @param string 给定字符串
     * @param stringList 基准字符串
     */
    fun highlight(string: String, stringList: List<String>, colorFlag: Int, colorNormal: Int, flagSame: Boolean): SpannableString {
        // flagSame true colors the matched characters, and false colors the remaining
        // non-punctuation ones. If the best match covers positions 0 and 2 of "abc", true flags a
        // and c, while false flags b.
        val flagIndices = if (flagSame) {
            findBestMatchIndices(string,stringList)
        } else {
            findUnmatchedIndices(string, findBestMatchIndices(string, stringList))
        }

        val span = SpannableString(string)
        // The normal color spans the whole string first, and each flagged position then gets a
        // one-character span layered over it.
        span.setSpan(ForegroundColorSpan(colorNormal), 0, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        flagIndices.forEach {
            span.setSpan(ForegroundColorSpan(colorFlag), it, it + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return span
    }

    fun matchPercent(string: String, stringList: List<String>): Int {
        // Matched non-punctuation characters over non-punctuation length: 3 of 4 gives 75. With a
        // zero divisor the result is NaN, which becomes 0.
        val matched = findBestMatchIndices(string, stringList).count { stripPunctuation(string.substring(it, it + 1)).isNotEmpty() }
        val percent = matched.toFloat() / stripPunctuation(string).length * 100

        return when {
            // These branches bound the result to the range 0 to 100.
            percent > 100 -> 100
            percent < 0 -> 0
            else -> percent.toInt()
        }
    }

}
