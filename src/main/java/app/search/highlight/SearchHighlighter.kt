package app.search.highlight

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

/**
 * Greedy in-order matching of characters against candidate strings; cost grows as 2^n in the
 * number of shared characters.
 */
object SearchHighlighter {

    // 按顺序列出remaining中所有字符组合（前缀为prefix）
    private fun buildSubsequences(prefix: String, remaining: String): List<String> {
        val result = mutableListOf<String>()
        try {
            for (i in remaining.indices) {
                val nextChar = remaining.substring(i, i + 1)
                val newPrefix = prefix + nextChar
                result.add(newPrefix)
                result.addAll(buildSubsequences(newPrefix, remaining.substring(i + 1)))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * Keeps indices that are neither matched nor a character stripPunctuation removes.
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

    private fun findBestMatchIndices(string: String, stringList: List<String>): ArrayList<Int> {
        var maxSubsequence = ArrayList<Int>() // 最优子序列

        stringList.forEach {
            val currSubsequence = matchIndicesFor(string, it)
            // Strict comparison, so on equal length the earliest list entry wins; an empty list
            // yields no indices.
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

    private fun matchIndicesFor(string1: String, string2: String): ArrayList<Int> {
        // 最长子序列
        var maxSubsequence = ArrayList<Int>()

        // 当前目标
        var targetBuilder = StringBuilder()
        // Keeps only characters of string2 that occur in string1, so the subsequence search stays
        // small.
        for (i in string2.indices) {
            val char = string2.substring(i, i+1)
            if (string1.contains(char)) {
                targetBuilder.append(char)
            }
        }
        val subsequences = buildSubsequences("", targetBuilder.toString())
        for (subsequence in subsequences) {
            // 得到该子序列的匹配索引
            // 当前子序列匹配索引
            var currSubsequence = ArrayList<Int>()
            var startIndex = 0
            for (c in subsequence) {
                val findIndex = string1.indexOf(c.toString(), startIndex)
                if (findIndex == -1) {
                    // A character with no occurrence after the previous match is skipped, so
                    // indices stay strictly increasing.
                    continue
                }
                currSubsequence.add(findIndex)
                startIndex = findIndex + 1
            }
            if (currSubsequence.size > maxSubsequence.size) {
                maxSubsequence.clear()
                maxSubsequence.addAll(currSubsequence)
            }
        }
        return maxSubsequence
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
        val flagIndices = if (flagSame) {
            findBestMatchIndices(string,stringList)
        } else {
            findUnmatchedIndices(string, findBestMatchIndices(string, stringList))
        }

        val span = SpannableString(string)
        // Base colour covers the whole text; flag spans added after it overlay single characters.
        span.setSpan(ForegroundColorSpan(colorNormal), 0, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        flagIndices.forEach {
            span.setSpan(ForegroundColorSpan(colorFlag), it, it + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return span
    }

    fun matchPercent(string: String, stringList: List<String>): Int {
        // Matched characters over non-punctuation length: 3 of 4 gives 75. Matches can include
        // stripped characters, hence the clamp. With a zero divisor, no match gives NaN, which
        // becomes 0; any match gives Infinity, which becomes 100.
        val percent = findBestMatchIndices(string, stringList).size.toFloat() / stripPunctuation(string).length * 100

        return when {
            percent > 100 -> 100
            percent < 0 -> 0
            else -> percent.toInt()
        }
    }

}
