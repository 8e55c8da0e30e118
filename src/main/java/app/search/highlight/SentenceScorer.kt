/*
 * Scores and highlights a sentence against a list of reference sentences, using the longest common
 * subsequence of characters. For each reference it asks LcsFinder for the matched positions in the
 * text and keeps the largest set. That set is either coloured directly or inverted to the
 * unmatched non-punctuation characters. Its size over the punctuation-stripped length gives a
 * percentage from 0 to 100.
 */
package app.search.highlight

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import app.lcs.LcsFinder

/**
 * 句子评分与高亮构建工具
 *
 * 用于计算句子与参考列表之间的字符匹配度，
 * 以及构建带颜色高亮标记的 SpannableString。
 *
 */
internal object SentenceScorer {
    /**
     * 构建带颜色高亮标记的文本（选中的字符标记为 colorFlag，其余标记为 colorNormal）
     *
     * @param string 待标记的文本
     * @param stringList 所有参考句子（用于求 LCS 匹配）
     * @param colorFlag 选中字符的颜色
     * @param colorNormal 其余字符的颜色
     * @param flagSame true=标记最长 LCS 序列中的字符，false=标记不在最长 LCS 序列中的非标点字符
     * @return 带颜色高亮的 SpannableString
     */
    fun buildHighlightedText(string: String, stringList: List<String>, colorFlag: Int, colorNormal: Int, flagSame: Boolean): SpannableString {
        // Example: text "ab、c" against "ac" matches {0, 3}. With flagSame false this becomes {1},
        // because index 2 is punctuation.
        val lcsChars: ArrayList<Int> = if (flagSame) {
            findBestMatchIndices(string, stringList)
        } else {
            val bestChars: MutableList<Int> = findBestMatchIndices(string, stringList)
            getValidCharIndices(string, bestChars)
        }
        val ss = SpannableString(string)
        // The colorNormal span covers the whole text first. Each flagged index then gets its own
        // one-character colorFlag span.
        ss.setSpan(ForegroundColorSpan(colorNormal), 0, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        for (i in lcsChars) {
            val fcsSpan = ForegroundColorSpan(colorFlag)
            ss.setSpan(fcsSpan, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        return ss
    }

    /**
     * 计算匹配百分比（LCS 长度 / 有效字符数）
     */
    fun calcMatchPercent(string: String, stringList: List<String>): Int {
        val lcsChars: MutableList<Int> = findBestMatchIndices(string, stringList)
        // Only matched non-punctuation characters count, as in the denominator. An empty stripped
        // text gives NaN (0).
        val lcsLen: Int = lcsChars.count { stripPunctuation(string.substring(it, it + 1)).isNotEmpty() }
        // Example: "ab、c" with matches at 0 and 3 strips to length 3, giving 2 / 3 * 100 = 66
        // after truncation.
        val percent: Int = (lcsLen.toFloat() / stripPunctuation(string).length * 100).toInt()
        return if (percent > 100) 100 else if (percent < 0) 0 else percent
    }

    /** 判断两个字符是否相同 */
    private object CharEqualityFunction : (Char, Char) -> Boolean {
        override fun invoke(t: Char, u: Char): Boolean {
            return t == u
        }
    }

    /**
     * Only a strictly larger match replaces the current best, so the first reference with the most
     * matched characters wins. An empty reference list gives an empty result.
     */
    private fun findBestMatchIndices(text: String, allTexts: List<String>): ArrayList<Int> {
        var bestChars = ArrayList<Int>()
        for (other in allTexts) {
            val currentMatch = findCommonCharIndices(text, other)
            if (currentMatch.size > bestChars.size) {
                bestChars.clear()
                bestChars.addAll(currentMatch)
            }
        }
        return bestChars
    }

    private fun findCommonCharIndices(str1: String, str2: String): ArrayList<Int> {
        val match1: Array<Char> = str1.toCharArray().toTypedArray()
        val match2: Array<Char> = str2.toCharArray().toTypedArray()
        val matrix: Array<IntArray> = LcsFinder.buildLcsMatrix(match1, match2, CharEqualityFunction)
        return LcsFinder.longestLcsIndices(match1, match2, CharEqualityFunction, matrix)
    }

    /**
     * On a single character, the trim also removes any whitespace such as a tab.
     * getValidCharIndices and calcMatchPercent therefore treat such characters as punctuation too.
     */
    private fun stripPunctuation(str: String): String {
        return str.trim()
            .replace("、", "")
            .replace("。", "")
            .replace(" ", "")
            .replace("\r", "")
            .replace("\n", "")
    }

    /**
     * Returns, in ascending order, the positions of text that are absent from origin and not
     * removed by stripPunctuation.
     */
    private fun getValidCharIndices(text: String, origin: MutableList<Int>): ArrayList<Int> {
        val result: ArrayList<Int> = ArrayList()
        val len: Int = text.length

        for (i in 0..<len) {
            val char: String = text.substring(i, i + 1)
            if (!origin.contains(i) && stripPunctuation(char).isNotEmpty()) {
                result.add(i)
            }
        }
        return result
    }
}
