/*
 * Builds one styled text from a list of answers, appending each entry with no separator. A
 * matching answer appears once in blue. A mismatch shows the user's answer in grey with a
 * strikethrough, followed by the correct answer in magenta. An empty list gives empty text.
 */
package app.learn.question.ui

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import app.school.request.ExerciseQuestion

/**
 * 选项文本着色格式化器。
 */
internal object ChoiceTextFormatter {

    fun buildSpannedText(list: ArrayList<ExerciseQuestion.Answer>): CharSequence {
        val richText = SpannableStringBuilder()
        list.forEach {
            if (it.correctAnswer == it.userAnswer) {
                val str = SpannableStringBuilder(it.correctAnswer)
                // These ARGB literals exceed Int's range and so are Long in Kotlin. toInt() keeps
                // the same 32 bits as the int colour the span expects.
                str.setSpan(
                    ForegroundColorSpan(0xff0000ff.toInt()), 0, it.correctAnswer.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                richText.append(str)
            } else {
                val wrongStr = SpannableStringBuilder(it.userAnswer)
                wrongStr.setSpan(
                    ForegroundColorSpan(0xff333333.toInt()), 0, it.userAnswer.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                wrongStr.setSpan(StrikethroughSpan(), 0, it.userAnswer.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                richText.append(wrongStr)

                val rightStr = SpannableStringBuilder(it.correctAnswer)
                rightStr.setSpan(
                    ForegroundColorSpan(0xffff00ff.toInt()), 0, it.correctAnswer.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                richText.append(rightStr)
            }
        }
        return richText
    }
}
