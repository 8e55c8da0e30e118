package app.feature.circle.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.circle.model.CircleBean
import com.talraro.huixue.japan.R
import android.os.Build
import java.util.Locale

/**
 * Circles sorted A–Z by the first letter of their name (pinyin for Chinese), filtered by a
 * keyword; the first circle of each letter shows that letter when there is a letter bar.
 */
class CircleAdapter(private val listener: Listener) : RecyclerView.Adapter<CircleAdapter.Holder>() {

    interface Listener {
        fun hasLetterSideBar(): Boolean
        fun onItemClick(circleBean: CircleBean)
        fun onLetterListChanged(letterList: List<String>)
    }

    private val all = ArrayList<CircleBean>()
    private val shown = ArrayList<Pair<String, CircleBean>>()
    private var keyword = ""

    fun setCircles(list: List<CircleBean>, keyword: String) {
        all.clear()
        all.addAll(list)
        setKeyword(keyword)
    }

    fun setKeyword(keyword: String) {
        this.keyword = keyword
        shown.clear()
        // The match ignores case, and an empty keyword keeps every circle.
        all.filter { it.name.contains(keyword, true) }
            .map { letterOf(it.name) to it }
            .sortedWith(compareBy<Pair<String, CircleBean>> { if (it.first == "#") "{" else it.first }
                .thenComparator { a, b -> collator.compare(a.second.name, b.second.name) })
            .let { shown.addAll(it) }
        notifyDataSetChanged()
        // Each letter is reported once, in display order, with "#" last.
        listener.onLetterListChanged(shown.map { it.first }.distinct())
    }

    /** The row of the first circle under that letter, or -1. */
    fun getPositionForLetter(letter: String) = shown.indexOfFirst { it.first == letter }

    fun updateCircle(circleId: Int) {
        val position = shown.indexOfFirst { it.second.id == circleId }
        // The position is -1 when the keyword filters the circle out or it is not in the list;
        // nothing is refreshed then.
        if (position >= 0) notifyItemChanged(position)
    }

    override fun getItemCount() = shown.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.circle_my_circle_list_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val (letter, bean) = shown[position]
        // A row starts a letter group when it is the first row or its letter differs from the row
        // above. This relies on shown being sorted by letter.
        val first = position == 0 || shown[position - 1].first != letter
        // Visibility is set both ways because recycled holders keep the state of their last row.
        holder.letter.visibility = if (first && listener.hasLetterSideBar()) View.VISIBLE else View.GONE
        holder.letter.text = letter
        holder.name.text = bean.name
        // The listener is set again on each bind so that it captures this row's bean, not a
        // recycled one.
        holder.itemView.setOnClickListener { listener.onItemClick(bean) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val letter: TextView = view.findViewById(R.id.tv_letter)
        val name: TextView = view.findViewById(R.id.tv_name)
    }

    companion object {
        // pinyin order: ICU's Chinese collation (java.text's on Android before 7.0 is ICU too)
        private val collator: Comparator<Any> =
            if (Build.VERSION.SDK_INT >= 24) android.icu.text.Collator.getInstance(Locale.CHINA)
            else java.text.Collator.getInstance(Locale.CHINA)
        // The first character of each pinyin initial in Chinese collation order (no I, U, V)
        private const val BOUNDS = "阿八嚓咑妸发旮哈丌咔垃呣拏噢妑七呥仨他屲夕丫帀"
        private const val LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ"

        /** "A"–"Z" for a name starting with a Latin letter or a Chinese character, else "#". */
        fun letterOf(name: String): String {
            // Leading spaces are trimmed so they don't decide the letter. An empty or blank name
            // gives "#".
            val c = name.trim().firstOrNull() ?: return "#"
            // Latin letters map to their upper case, for example "apple" gives "A".
            if (c.uppercaseChar() in 'A'..'Z') return c.uppercaseChar().toString()
            if (c !in '\u4e00'..'\u9fa5') return "#"
            var i = LETTERS.length - 1
            // Steps down from Z to the last bound that does not sort after c, so BOUNDS and
            // LETTERS must keep the same length and stay paired by index. A character that sorts
            // before the first bound gives "#".
            while (i >= 0 && collator.compare(c.toString(), BOUNDS[i].toString()) < 0) i--
            return if (i < 0) "#" else LETTERS[i].toString()
        }
    }
}
