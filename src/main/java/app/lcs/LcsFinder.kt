/*
 * Builds a longest-common-subsequence table for two arrays under a caller-given equality, then
 * walks that table to list common subsequences as index lists or element lists. buildLcsMatrix
 * must run first, and the walkers need its matrix together with the same arrays and compare. Each
 * walker picks a match cell whose value equals num, then recurses strictly below and to the right
 * for a cell holding num + 1. lcsLength and longestLcsIndices wrap this to give the length and one
 * longest index list.
 */
package app.lcs

object LcsFinder {

    /**
     * Walks the LCS matrix and collects every common subsequence as a list of
     * indices into [l1]. [num] is the subsequence position currently being matched.
     */
    fun <T> lcsIndices(
        l1: Array<T>,
        l2: Array<T>,
        compare: (T, T) -> Boolean,
        matrix: Array<IntArray>,
        num: Int = 1,
        startI: Int = 1,
        startJ: Int = 1,
    ): ArrayList<ArrayList<Int>> {
        val rows = ArrayList<ArrayList<Int>>()
        for (i in startI until matrix.size) {
            for (j in startJ until matrix[i].size) {
                // A cell can hold the num-th element of a chain only if its prefix LCS value is
                // exactly num and its two elements match.
                if (matrix[i][j] != num) continue
                if (!compare(l1[i - 1], l2[j - 1])) continue

                // Starting at i + 1 and j + 1 makes every later element come after this one in
                // both arrays.
                val tails = lcsIndices(
                    l1, l2,
                    compare = compare,
                    matrix = matrix, num = num + 1,
                    startI = i + 1, startJ = j + 1
                )
                tails.forEach { row ->
                    row.add(0, i - 1)
                    rows.add(row)
                }
                // No longer continuation: this element ends a subsequence
                if (tails.isNotEmpty()) continue
                // This also adds chains shorter than the full LCS length, so callers get more than
                // the longest chains.
                rows.add(arrayListOf(i - 1))
            }
        }
        return rows
    }

    /** Same walk as [lcsIndices], but collects the matched elements of [l1]. */
    fun <T> lcsSequences(
        l1: Array<T>,
        l2: Array<T>,
        compare: (T, T) -> Boolean,
        matrix: Array<IntArray>,
        num: Int = 1,
        startI: Int = 1,
        startJ: Int = 1,
    ): ArrayList<ArrayList<T>> {
        val rows = ArrayList<ArrayList<T>>()
        for (i in startI until matrix.size) {
            for (j in startJ until matrix[i].size) {
                if (matrix[i][j] != num) continue
                if (!compare(l1[i - 1], l2[j - 1])) continue

                val tails = lcsSequences(
                    l1, l2,
                    compare = compare,
                    matrix = matrix, num = num + 1,
                    startI = i + 1, startJ = j + 1
                )
                tails.forEach { row ->
                    row.add(0, l1[i - 1])
                    rows.add(row)
                }
                if (tails.isNotEmpty()) continue
                rows.add(arrayListOf(l1[i - 1]))
            }
        }
        return rows
    }

    fun <T> buildLcsMatrix(l1: Array<T>, l2: Array<T>, compare: (T, T) -> Boolean): Array<IntArray> {
        // The extra row and column stay zero for empty prefixes, so cell (i, j) covers l1[0 until
        // i] and l2[0 until j].
        val rows = l1.size + 1
        val cols = l2.size + 1

        val matrix = Array(rows) { IntArray(cols) { 0 } }
        for (i in 1 until matrix.size) {
            for (j in 1 until matrix[i].size) {
                if (compare(l1[i - 1], l2[j - 1])) {
                    // For l1 = [a, b] and l2 = [a, b], cell (1,1) is 1, cells (1,2) and (2,1) are
                    // 1 by the else branch, and cell (2,2) is 1 + 1 = 2.
                    matrix[i][j] = 1 + matrix[i - 1][j - 1]
                } else {
                    matrix[i][j] = maxOf(matrix[i][j - 1], matrix[i - 1][j])
                }
            }
        }
        return matrix
    }

    fun <T> lcsLength(l1: Array<T>, l2: Array<T>, compare: (T, T) -> Boolean): Int =
        maxInMatrix(buildLcsMatrix(l1, l2, compare))

    // The bottom-right cell holds the LCS length
    fun maxInMatrix(matrix: Array<IntArray>): Int = matrix.last().last()

    fun <T> longestLcsIndices(
        l1: Array<T>,
        l2: Array<T>,
        compare: (T, T) -> Boolean,
        matrix: Array<IntArray>,
        num: Int = 1,
        startI: Int = 1,
        startJ: Int = 1,
    ): ArrayList<Int> = lcsIndices(
        l1, l2,
        compare = compare,
        matrix = matrix, num = num,
        startI = startI, startJ = startJ
    ).let {
        var l = ArrayList<Int>()
        // The strict comparison keeps the first longest list found, and the result is an empty
        // list when nothing matches.
        it.forEach { curr -> if (curr.size > l.size) l = curr }
        l
    }
}
