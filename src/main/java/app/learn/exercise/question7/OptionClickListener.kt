/*
 * Handles a tap on one shuffled word chip. The tapped word is appended to the sentence text and
 * written into the first still-empty answer of the unshuffled list, and its chip is redrawn. Once
 * every answer is filled, the adapter shows the finished sentence.
 */
package app.learn.exercise.question7

import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.talraro.huixue.japan.R

class OptionClickListener(val holder: QuestionType7Fragment.OptionAdapter.OptionViewHolder) :
    View.OnClickListener {
    override fun onClick(v: View) {
        val position = holder.adapterPosition
        // A holder that has been unbound has no adapter position, so the tap is dropped.
        if (position == RecyclerView.NO_POSITION) return
        val optionId = holder.adapter.fragment.optionListShuffle[position].id()
        val optionText = holder.adapter.fragment.optionListShuffle[position].choices[0].text
        // Each option counts once, so a second tap on a dimmed chip changes nothing.
        if (holder.adapter.clickIdSet.contains(optionId)) return
        holder.adapter.clickIdSet.add(optionId)
        holder.adapter.fragment.requireView().findViewById<TextView>(R.id.tv_sentence).text =
            holder.adapter.fragment.requireView().findViewById<TextView>(R.id.tv_sentence).text.toString() + optionText
        holder.adapter.fragment.requireView().findViewById<NestedScrollView>(R.id.scrollView)
            .post(ScrollToEndOnChoose(this))
        run optionList@{
            holder.adapter.fragment.optionList.forEach {
                if (it.userAnswer().isEmpty()) {
                    // 第一个未填充的填充
                    it.appendAnswer(optionText)
                    return@optionList
                }
            }
        }
        // Rebinding lets onBindViewHolder dim this chip now that its id is in the set.
        holder.adapter.notifyItemChanged(position)
        if (holder.adapter.fragment.optionList.size == holder.adapter.clickIdSet.size) {
            // 填充完毕
            holder.adapter.showCompletedSentence()
        }
    }
}
