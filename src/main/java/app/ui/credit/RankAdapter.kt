/*
 * Feeds a credit ranking list into MyRecyclerView's load-more base class. updateItems wraps each
 * CreditBean in an Item and either replaces or appends the list. getItemLayout maps Item rows to
 * the row layout, and createViewHolder maps that layout to RankViewHolder, so only Items reach its
 * bind. Any other layout gets a plain ViewHolder. RankViewHolder fills in the medal or rank
 * number, avatar, name, check-in days and credits. Tapping the avatar opens that user's
 * PersonalActivity.
 */
package app.ui.credit

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.data.request.bean.CreditBean
import app.imageloader.ImageLoader
import app.urls.AppUrls
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.MyRecyclerView
import com.talraro.huixue.japan.ui.circle.personal.PersonalActivity

class RankAdapter(val onListener: RankListener): MyRecyclerView.LoadMoreFooter(onListener) {
    private val layout_item = R.layout.rank_list_view_item
    /**
     * Overrides the base class's layout_empty with this list's empty-state layout.
     */
    override val layout_empty = R.layout.rank_list_item_empty

    override fun getItemLayout(item: MyRecyclerView.Item): Int {
        return when(item) {
            is Item -> layout_item
            else -> 0
        }
    }

    override fun createViewHolder(view: View, layout: Int): MyRecyclerView.ViewHolder {
        return when(layout) {
            layout_item -> RankViewHolder(view)
            else -> MyRecyclerView.ViewHolder(view)
        }
    }

    interface RankListener: MyRecyclerView.Listener {
        fun onRefresh()
    }

    /**
     * isFirst true replaces all rows, for a first page or a refresh; false appends a following
     * page. An empty list with isFirst true clears the rows. notifyDataChanged runs in both cases.
     */
    fun updateItems(list: List<CreditBean>, isFirst: Boolean) {
        val items = ArrayList<Item>()
        for (userBean in list) {
            val item = Item(userBean)
            items.add(item)
        }

        if (isFirst) {
            setItems(items)
        }else {
            addItems(items)
        }
        notifyDataChanged()
    }

    class Item(val creditBean: CreditBean): MyRecyclerView.Item()

    inner class RankViewHolder(itemView: View): MyRecyclerView.ViewHolder(itemView) {
        private val tv_rank = itemView.findViewById<TextView>(R.id.tv_rank)
        private val iv_rank = itemView.findViewById<ImageView>(R.id.iv_rank)
        private val iv_head = itemView.findViewById<ImageView>(R.id.iv_head)
        private val tv_name = itemView.findViewById<TextView>(R.id.tv_name)
        private val tv_sign_day_num = itemView.findViewById<TextView>(R.id.tv_day)
        private val tv_credit = itemView.findViewById<TextView>(R.id.tv_gold)

        init {
            iv_head.setOnClickListener {
                // adapterPosition is read at tap time and can be out of range while rows change.
                // In that case getOrNull gives null and the tap is ignored, as it is for a
                // non-Item row.
                val bean = (items.getOrNull(adapterPosition) as? Item ?: return@setOnClickListener).creditBean
                PersonalActivity.start(itemView.context, bean.userId)
            }
        }

        override fun bind(context: Context, position: Int) {
            super.bind(context, position)

            // The direct cast relies on createViewHolder giving RankViewHolder only to the Item
            // layout.
            val bean = (items[position] as Item).creditBean

            // The top three ranks show a medal icon instead of the number
            when(bean.rank) {
                1 -> {
                    iv_rank.visibility = View.VISIBLE
                    tv_rank.visibility = View.GONE
                    iv_rank.setImageResource(R.drawable.credit_list_view_item_icon_1)
                    tv_credit.setTextColor(0xfff86c31.toInt())
                }
                2 -> {
                    iv_rank.visibility = View.VISIBLE
                    tv_rank.visibility = View.GONE
                    iv_rank.setImageResource(R.drawable.credit_list_view_item_icon_2)
                    tv_credit.setTextColor(0xfff86c31.toInt())
                }
                3 -> {
                    iv_rank.visibility = View.VISIBLE
                    tv_rank.visibility = View.GONE
                    iv_rank.setImageResource(R.drawable.credit_list_view_item_icon_3)
                    tv_credit.setTextColor(0xfff86c31.toInt())
                }
                else -> {
                    tv_rank.visibility = View.VISIBLE
                    iv_rank.visibility = View.GONE
                    tv_rank.text = bean.rank.toString()
                    tv_credit.setTextColor(0xff333333.toInt())
                }
            }

            // bean.head goes through AppUrls.toImageUrl before loading. user_head_default is
            // passed along with it.
            ImageLoader.loadFromContext(context, AppUrls.toImageUrl(bean.head), iv_head, R.drawable.user_head_default)

            tv_name.text = bean.name
            // For signDays 12 this reads "坚持打卡12天".
            tv_sign_day_num.text = "坚持打卡${bean.signDays}天"
            // For credit 350 this reads "350积分".
            tv_credit.text = "${bean.credit}积分"
        }
    }
}
