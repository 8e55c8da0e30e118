/*
 * Shows one paper's ranking list. It is built through newInstance, so the paper id and the
 * all-time flag arrive as arguments. onViewCreated attaches the adapter, then posts
 * PaperRankRequest bound to the fragment. A successful reply replaces items and redraws the list;
 * any other outcome shows a toast and leaves the list as it was. The adapter reads the shared
 * items list on every call, so items must only change together with a notify call.
 */
package core.learning.app.main.learn.question.ui.pk.rank

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.imageloader.ImageLoader
import app.school.request.PaperRankRequest
import app.school.request.bean.RankItem
import app.ui.statusbar.BaseFragment
import app.urls.AppUrls
import app.util.ToastUtil
import com.talraro.huixue.japan.R

/** A paper's ranking of all time or of this week (/app/queryStudentTest). */
class RankFragment : BaseFragment() {

    companion object {
        private const val ARG_PAPER_ID = "intent_paperId"
        private const val ARG_IS_ALL = "intent_isAll"

        /**
         * The only place the arguments are set; requireArguments in onViewCreated throws if the
         * fragment is created another way.
         */
        fun newInstance(paperId: Int, isAll: Boolean) = RankFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_PAPER_ID, paperId)
                putBoolean(ARG_IS_ALL, isAll)
            }
        }
    }

    private val items = ArrayList<RankItem>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.learn_exercise_pk_rank_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // isAll true asks for rankType_all; false, or a missing flag, asks for rankType_week.
        val rankType = if (requireArguments().getBoolean(ARG_IS_ALL)) PaperRankRequest.rankType_all else PaperRankRequest.rankType_week
        PaperRankRequest(requireArguments().getInt(ARG_PAPER_ID), rankType)
            .onSuccess { _, data, _ ->
                if (data.isSuccess) {
                    items.clear()
                    // A successful reply with no data leaves the list empty rather than keeping
                    // the old rows.
                    data.data?.let { items.addAll(it.data) }
                    adapter.notifyDataSetChanged()
                } else {
                    ToastUtil.show(data.message)
                }
            }
            .onFailure { ToastUtil.show(it.message) }
            .withFragment(this)
            .executePost()
    }

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.learn_exercise_pk_rank_item, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            holder.itemView.findViewById<TextView>(R.id.tv_rank).text = "${item.rank}"
            holder.itemView.findViewById<TextView>(R.id.tv_name).text = item.name
            // Rank and accuracy are shown as given, so an accuracy of 85 reads "85%".
            holder.itemView.findViewById<TextView>(R.id.tv_grade).text = "${item.accuracy}%"
            // The avatar path goes through AppUrls.toImageUrl first, and the default head drawable
            // is passed along with the image view.
            ImageLoader.loadFromView(
                holder.itemView, AppUrls.toImageUrl(item.avatar),
                holder.itemView.findViewById<ImageView>(R.id.iv_avatar), R.drawable.learn_exercise_pk_head_default
            )
        }
    }
}
