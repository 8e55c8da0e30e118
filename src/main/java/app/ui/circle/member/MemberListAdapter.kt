/*
 * Shows a circle's members in a RecyclerView and narrows them by a search keyword. setMembers
 * replaces the full copy in allMembers, and filter stores the keyword. Both then rebuild
 * visibleMembers, the list that getItemCount, bind and the click handlers read. A tap on a
 * member's avatar opens PersonalActivity for that member's stuId. A long press on the row hands
 * the member to the OnMemberClickListener given to the constructor.
 */
package app.ui.circle.member

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.circle.model.CircleMember
import app.imageloader.ImageLoader
import app.urls.AppUrls
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.circle.personal.PersonalActivity

class MemberListAdapter(private val onListener: OnMemberClickListener) : RecyclerView.Adapter<MemberListAdapter.MemberViewHolder>() {
    /**
     * Full member set from the last setMembers call, kept so the filter can be changed without
     * reloading.
     */
    private val allMembers: ArrayList<CircleMember> = ArrayList()
    /**
     * Filtered subset that is actually displayed; adapter positions index into this list, not
     * allMembers.
     */
    private val visibleMembers: ArrayList<MemberItem> = ArrayList()
    private var keyWord: String = ""


    interface OnMemberClickListener {
        fun onMemberClick(bean: CircleMember)
    }

    inner class MemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nicknameView: TextView = itemView.findViewById(R.id.tv_nickname)
        private val headView: ImageView = itemView.findViewById(R.id.iv_head)
        private val mottoView: TextView = itemView.findViewById(R.id.tv_motto)
        private val adminBadge: View = itemView.findViewById(R.id.iv_admin)
        private val muteBadge: View = itemView.findViewById(R.id.iv_shutup)

        init {
            // adapterPosition can be NO_POSITION (-1) while the list is changing, so getOrNull
            // turns that into null and the tap is ignored.
            headView.setOnClickListener {
                val item = visibleMembers.getOrNull(adapterPosition) ?: return@setOnClickListener
                PersonalActivity.start(itemView.context, item.bean.stuId)
            }
            // Returns true to consume the long press only when a member was found, otherwise false
            // so the event is not consumed.
            itemView.setOnLongClickListener {
                val item = visibleMembers.getOrNull(adapterPosition) ?: return@setOnLongClickListener false
                onListener.onMemberClick(item.bean)
                true
            }
        }

        fun bind(position: Int) {
            val item = visibleMembers[position]
            ImageLoader.loadFromContext(itemView.context, AppUrls.toImageUrl(item.bean.headUrl), headView, R.drawable.user_head_default)
            nicknameView.text = item.bean.nickname
            val motto = item.bean.motto
            // A motto made only of whitespace hides the view, just like an empty motto.
            if (motto.trim().isEmpty()) {
                mottoView.visibility = View.GONE
            } else {
                mottoView.visibility = View.VISIBLE
                mottoView.text = item.bean.motto
            }
            adminBadge.visibility = if (item.bean.role == CircleMember.ADMIN) View.VISIBLE else View.GONE
            // The mute badge shows only when muteState equals CircleMember.MUTED.
            muteBadge.visibility = if (item.bean.muteState != CircleMember.MUTED) View.GONE else View.VISIBLE
        }
    }

    fun setMembers(list: List<CircleMember>) {
        allMembers.clear()
        allMembers.addAll(list)
        // The current keyword is reapplied, so a refreshed member list keeps the active search.
        applyFilter()
    }

    fun filter(keyWord: String) {
        this.keyWord = keyWord
        applyFilter()
    }

    // Keeps members whose nickname or username contains the keyword
    private fun applyFilter() {
        visibleMembers.clear()
        for (bean in allMembers) {
            // indexOf is case-sensitive here, so "Ann" does not match "ann".
            if (bean.nickname.indexOf(keyWord) != -1 || bean.username.indexOf(keyWord) != -1) {
                visibleMembers.add(MemberItem(bean))
            }
        }
        // The whole list is rebound, because the filtered set can change at any position.
        notifyDataSetChanged()
    }

    class MemberItem(val bean: CircleMember)

    override fun onBindViewHolder(holder: MemberViewHolder,  position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
        val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.circle_member_list_item, parent, false)
        return MemberViewHolder(itemView)
    }


    override fun getItemCount(): Int {
        return visibleMembers.size
    }

}
