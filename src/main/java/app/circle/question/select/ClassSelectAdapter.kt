/*
 * Shows class entries whose names contain a search key, with each match highlighted in the row
 * text. filter rebuilds the backing list from scratch and redraws the whole RecyclerView. Holders
 * read that same list to bind their text and to resolve taps, which they hand to the listener
 * supplied at construction.
 */
package app.circle.question.select

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.request.ClassData
import com.talraro.huixue.japan.R

class ClassSelectAdapter(val onListener: OnClassClickListener) :
    RecyclerView.Adapter<ClassSelectAdapter.ClassItemHolder>() {
    interface OnClassClickListener {
        fun onClassClick(item: ClassItem)
    }

    class ClassItem(val bean: ClassData.ClassEntry, val className: CharSequence)

    private val data = ArrayList<ClassItem>()

    // Colors every occurrence of keyWord inside src
    private fun highlightKeyword(src: String, keyWord: String): CharSequence {
        /**
         * If either string is empty, src is returned unchanged with no spans.
         */
        if (keyWord.isNotEmpty() && src.isNotEmpty()) {
            val s = SpannableString(src)
            var beginIndex = 0
            try {
                while (true) {
                    val index = src.indexOf(keyWord, beginIndex)
                    if (index == -1)
                        return s
                    val colorSpan = ForegroundColorSpan(0xffff2f2f
                        .toInt())
                    s.setSpan(colorSpan, index, index + keyWord.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // Advancing by one instead of by keyWord.length gives overlapping matches
                    // their own span: key "aa" in "aaa" gets spans at 0..2 and 1..3.
                    beginIndex = index + 1
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return s
        }
        return src
    }

    /**
     * Matching is a case-sensitive substring test. An empty key keeps every entry, because
     * contains("") is true, and shows them unhighlighted. Items from earlier calls are always
     * dropped first.
     */
    fun filter(list: List<ClassData.ClassEntry>, key: String) {
        data.clear()
        list.filter { it.name.contains(key) }
            .map {
                ClassItem(it, highlightKeyword(it.name, key))
            }.forEach {
                data.add(it)
            }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ClassItemHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClassItemHolder {
        return ClassItemHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.circle_classes_send_question_select_class_list_item, parent, false
                )
        )
    }

    inner class ClassItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val text = itemView.findViewById<TextView>(R.id.text)

        init {
            itemView.setOnClickListener {
                // adapterPosition can be -1 (NO_POSITION) while the list is changing; getOrNull
                // turns that into a silent no-op rather than an exception.
                onListener.onClassClick(data.getOrNull(adapterPosition) ?: return@setOnClickListener)
            }
        }

        fun bind(position: Int) {
            val item = data[position]
            text.text = item.className
        }
    }
}
