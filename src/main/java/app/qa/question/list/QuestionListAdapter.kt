/*
 * Wraps pages of QuestionBean in QuestionItem entries of a load-more list and binds each one to a
 * single row layout. Clicks go to the listener passed in, and the same listener is also handed to
 * the base class.
 */
package app.qa.question.list

import android.content.Context
import android.view.View
import android.widget.TextView
import app.moment.model.QuestionBean
import app.qa.question.list.hot.QuestionHotListAdapter
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.MyRecyclerView

/** Questions, a page at a time: title, the start of the text, answer and follow counts. */
class QuestionListAdapter(private val onListener: QuestionHotListAdapter.OnQuestionClickListener) : MyRecyclerView.LoadMoreFooter(onListener) {

    override fun getItemLayout(item: MyRecyclerView.Item) = R.layout.qa_question_list_item

    override fun createViewHolder(view: View, layout: Int): MyRecyclerView.ViewHolder = QuestionViewHolder(view)

    /** isFirst replaces the list, otherwise the page is appended (an empty page ends it). */
    fun setData(list: List<QuestionBean>, isFirst: Boolean) {
        val items = list.map { QuestionHotListAdapter.QuestionItem(it) }
        // notifyDataSetChanged follows both paths, so every row is redrawn.
        if (isFirst) setItems(items) else addItems(items)
        notifyDataSetChanged()
    }

    inner class QuestionViewHolder(itemView: View) : MyRecyclerView.ViewHolder(itemView) {
        init {
            // The listener is set once per holder and reads the position at tap time, so a
            // recycled holder opens the question now bound to it. adapterPosition is -1 while the
            // holder has no position, and the tap is then ignored.
            itemView.setOnClickListener {
                val i = adapterPosition
                if (i != -1) onListener.onQuestionClick((items[i] as QuestionHotListAdapter.QuestionItem).questionBean)
            }
        }

        override fun bind(context: Context, position: Int) {
            val bean = (items[position] as QuestionHotListAdapter.QuestionItem).questionBean
            itemView.findViewById<TextView>(R.id.tv_title).text = bean.title
            itemView.findViewById<TextView>(R.id.tv_content).text = bean.content
            // An answerCount of 4 and a followCount of 12 show as 4个回答 · 12个关注.
            itemView.findViewById<TextView>(R.id.tv_count).text = "${bean.answerCount}个回答 · ${bean.followCount}个关注"
        }
    }
}
