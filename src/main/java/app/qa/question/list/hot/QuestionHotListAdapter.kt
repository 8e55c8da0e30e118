/*
 * Shows a ranked list of questions, one row for each QuestionBean. setData wraps each bean in a
 * QuestionItem and either replaces or extends the adapter's items before a full refresh. The inner
 * view holder reads that same items list both to fill a row and, on a tap, to pass the row's bean
 * to the listener. A row's rank comes from its list position, so the order of items sets the
 * numbering.
 */
package app.qa.question.list.hot

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.imageloader.ImageLoader
import app.moment.model.QuestionBean
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.MyRecyclerView

/**
 * The same listener goes to the base adapter and is also called directly by each row's click
 * handler.
 */
class QuestionHotListAdapter(private val onListener: OnQuestionClickListener) : MyRecyclerView.Adapter(onListener) {

    private val layoutItem = R.layout.qa_question_hot_list_item

    /**
     * Only QuestionItem gets the row layout; any other item gets 0, which onCreateViewHolder turns
     * into a plain ViewHolder.
     */
    override fun getItemViewType(item: MyRecyclerView.Item): Int {
        if (item is QuestionItem) return layoutItem
        return 0
    }

    override fun onCreateViewHolder(view: View, layout: Int): MyRecyclerView.ViewHolder {
        if (layout == layoutItem) {
            return QuestionHotViewHolder(view)
        }
        return MyRecyclerView.ViewHolder(view)
    }

    /**
     * When isFirst is true the list is replaced, so an empty list with isFirst clears it;
     * otherwise the new items are added after the existing ones.
     */
    fun setData(list: List<QuestionBean>, isFirst: Boolean) {
        val items = ArrayList<MyRecyclerView.Item>()
        for (bean in list) {
            val item = QuestionItem(bean)
            items.add(item)
        }
        if (isFirst) {
            setItems(items)
        } else {
            addItems(items)
        }
        notifyDataSetChanged()
    }

    class QuestionItem(val questionBean: QuestionBean) : MyRecyclerView.Item()

    interface OnQuestionClickListener : MyRecyclerView.Listener {
        fun onQuestionClick(bean: QuestionBean)
    }

    /**
     * The holder is inner so that it can read the adapter's items and onListener.
     */
    inner class QuestionHotViewHolder(itemView: View) : MyRecyclerView.ViewHolder(itemView) {
        private val tvNum: TextView = itemView.findViewById(R.id.tv_num)
        private val ivNum: ImageView = itemView.findViewById(R.id.iv_num)
        private val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        private val ivPicture: ImageView = itemView.findViewById(R.id.iv_picture)
        private val tvAnswerCount: TextView = itemView.findViewById(R.id.tv_answer_count)
        private val tvFollowCount: TextView = itemView.findViewById(R.id.tv_follow_count)

        init {
            itemView.setOnClickListener {
                // A position of -1 means the row no longer has an adapter position. The check
                // prevents indexing items with it, and the cast below assumes that every item is a
                // QuestionItem.
                val i = adapterPosition
                if (i != -1) {
                    val item = items[i] as QuestionItem
                    onListener.onQuestionClick(item.questionBean)
                }
            }
        }

        override fun bind(context: Context, pos: Int) {
            super.bind(context, pos)
            val item = items[pos] as QuestionItem
            val bean = item.questionBean
            // Ranks count from 1, so position 0 shows the first icon and position 4 shows rank 5.
            val rank = pos + 1
            // The top three ranks show an icon, all others a zero-padded number.
            when (rank) {
                1 -> {
                    tvNum.visibility = View.INVISIBLE
                    ivNum.visibility = View.VISIBLE
                    ivNum.setImageResource(R.drawable.qa_question_hot_list_item_icon_1)
                }
                2 -> {
                    tvNum.visibility = View.INVISIBLE
                    ivNum.visibility = View.VISIBLE
                    ivNum.setImageResource(R.drawable.qa_question_hot_list_item_icon_2)
                }
                3 -> {
                    tvNum.visibility = View.INVISIBLE
                    ivNum.visibility = View.VISIBLE
                    ivNum.setImageResource(R.drawable.qa_question_hot_list_item_icon_3)
                }
                else -> {
                    ivNum.visibility = View.INVISIBLE
                    tvNum.visibility = View.VISIBLE
                    // Ranks below 10 get a leading zero: rank 5 gives "05" and rank 12 gives "12".
                    tvNum.text = if (rank < 10) "0" + rank else rank.toString()
                }
            }

            val title = bean.title
            // A title of only whitespace hides the view, but a title that is shown keeps its
            // untrimmed text.
            if (title.trim().isEmpty()) {
                tvTitle.visibility = View.GONE
            } else {
                tvTitle.visibility = View.VISIBLE
                tvTitle.text = bean.title
            }

            // Only the first image is loaded, even when a bean has several.
            if (bean.images.isEmpty()) {
                ivPicture.visibility = View.GONE
            } else {
                ivPicture.visibility = View.VISIBLE
                ImageLoader.loadImage(context, bean.images[0], ivPicture)
            }
            // Both counts are shown as the number followed by a fixed text suffix.
            tvAnswerCount.text = bean.answerCount.toString() + "个回答"
            tvFollowCount.text = bean.followCount.toString() + "个关注"
        }
    }
}
