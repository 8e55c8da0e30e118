/*
 * Keeps a list of Moment answers and binds each one to a row showing title, author, text and
 * counts. setAnswers replaces the list and addAnswers appends a page, and both redraw every row.
 */
package app.qa.myanswer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.moment.model.Moment
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.qa.answer.detail.AnswerDetailActivity

/** Answers (with their question's title when [showQuestion]); a tap opens the answer. */
class AnswerAdapter(private val showQuestion: Boolean = true) : RecyclerView.Adapter<AnswerAdapter.Holder>() {
    private val answers = ArrayList<Moment>()

    /**
     * Clears first and then reuses addAnswers, so the redraw happens once.
     */
    fun setAnswers(list: List<Moment>) {
        answers.clear()
        addAnswers(list)
    }

    fun addAnswers(list: List<Moment>) {
        answers.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = answers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.qa_answer_list_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val answer = answers[position]
        holder.itemView.findViewById<TextView>(R.id.tv_title).apply {
            // Hidden rows still get the title set, and GONE also frees the title's space.
            visibility = if (showQuestion) View.VISIBLE else View.GONE
            text = answer.questionTitle
        }
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = answer.stuName
        holder.itemView.findViewById<TextView>(R.id.tv_content).text = answer.content
        // A likeCount of 3 and a commentCount of 5 show as 3赞 · 5评论.
        holder.itemView.findViewById<TextView>(R.id.tv_count).text = "${answer.likeCount}赞 · ${answer.commentCount}评论"
        // Uses the answer captured at bind time and the clicked view's context to open the answer
        // by id.
        holder.itemView.setOnClickListener { AnswerDetailActivity.start(it.context, answer.id) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)
}
