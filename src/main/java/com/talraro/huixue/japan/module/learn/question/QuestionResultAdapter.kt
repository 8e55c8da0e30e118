package com.talraro.huixue.japan.module.learn.question

import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.learn.question.ui.ChoiceTextFormatter
import app.learn.question.ui.OptionLabel
import app.school.request.ExerciseQuestion
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.learn.audio.AudioPlayView

/** Answered questions: each question, its options, the answer given against the right one, and the analysis. */
open class QuestionResultAdapter : RecyclerView.Adapter<QuestionResultAdapter.ViewHolder>() {
    private val list = ArrayList<ExerciseQuestion>()

    /**
     * The items are copied, so later changes to the caller's list reach the adapter only through
     * another setData.
     */
    fun setData(data: ArrayList<ExerciseQuestion>) {
        list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.learn_exercise_question_result_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val question = list[position]
        holder.itemView.findViewById<TextView>(R.id.tv_content).text = "${position + 1}. ${question.content}"
        val audioPlayView = holder.itemView.findViewById<AudioPlayView>(R.id.audioPlayView)
        // Rows are recycled, so visibility is set both ways. Only the first audio gets a player.
        audioPlayView.visibility = if (question.audios.isEmpty()) View.GONE else View.VISIBLE
        question.audios.firstOrNull()?.let { audioPlayView.setUrl(it.url) }
        val text = SpannableStringBuilder()
        question.answers.forEach { answer ->
            if (text.isNotEmpty()) text.append("\n")
            if (answer.content.isNotEmpty()) text.append(answer.content).append("\n")
            // All options share one line, each followed by two spaces.
            answer.choices.forEachIndexed { i, choice -> text.append("${OptionLabel.labelOf(i)}. ${choice.text}  ") }
            // The formatter gets one answer at a time, so each answer shows only its own result.
            text.append("\n答案：").append(ChoiceTextFormatter.buildSpannedText(arrayListOf(answer)))
            if (answer.analysis.isNotEmpty()) text.append("\n解析：").append(answer.analysis)
        }
        holder.itemView.findViewById<TextView>(R.id.tv_answer).text = text
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
