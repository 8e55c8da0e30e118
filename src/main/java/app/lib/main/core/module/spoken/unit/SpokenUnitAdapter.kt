/*
 * Builds unit cards from a flat sentence list and opens the sentence learning screen from a tapped
 * card. setData must run before any card shows. Each card keeps its own sentences, so binding and
 * clicks need no other lookup.
 */
package app.lib.main.core.module.spoken.unit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.imageloader.ImageLoader
import app.lesson.model.UnitSentence
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.spoken.learn.LearnSpokenActivity

/**
 * A book's unit cards, one per unit of its sentences: picture, title and how many sentences are
 * done. A card opens the unit's sentences at the first one not yet done.
 */
class SpokenUnitAdapter(private val context: Context) : RecyclerView.Adapter<SpokenUnitAdapter.Holder>() {

    class UnitCard(val title: String, val imageUrl: String, val sentences: List<UnitSentence>)

    private val units = ArrayList<UnitCard>()

    fun setData(list: List<UnitSentence>) {
        units.clear()
        /**
         * groupBy keeps first-seen order, so units appear in the order of their first sentence.
         * Every group is non-empty, so it[0] always exists and supplies the unit's title and
         * picture.
         */
        list.groupBy { it.unitId }.values.forEach {
            units.add(UnitCard(it[0].unitTitle, it[0].unitPicture, it))
        }
        notifyDataSetChanged()
    }

    fun getItem(position: Int): UnitCard? = units.getOrNull(position)

    override fun getItemCount() = units.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.spoken_unit_list_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val unit = units[position]
        // Sentences with isReady count as done, so 3 ready out of 5 shows 3/5.
        val done = unit.sentences.count { it.isReady }
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = unit.title
        holder.itemView.findViewById<TextView>(R.id.tv_progress).text = "$done/${unit.sentences.size}"
        ImageLoader.loadFromContext(context, unit.imageUrl, holder.itemView.findViewById<ImageView>(R.id.iv_picture))
        holder.itemView.setOnClickListener {
            // For ready, ready, not ready this gives 2. When all are ready it is -1, and the unit
            // opens at sentence 0.
            val next = unit.sentences.indexOfFirst { !it.isReady }
            LearnSpokenActivity.start(context, unit.sentences, if (next < 0) 0 else next)
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)
}
