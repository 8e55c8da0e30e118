/*
 * Shows a class's recorded lessons as a vertical list of sections, each row naming the section and
 * passing its items to a nested CCVodListItemView. loadImageBean requests the lesson list for the
 * banner's class, and loadVideo clears the list. Both end in show, which replaces the shared
 * sections list and redraws the whole adapter. The adapter reads sections directly, so the list
 * should only change through show.
 */
package com.talraro.huixue.japan.ui.main.learn.item.vod

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.lesson.LessonVideoListRequest
import app.appointment.bean.ImageBannerBean
import app.main.core.base.data.model.course.VodBean
import app.util.ToastUtil
import com.talraro.huixue.japan.R

/** The recorded lessons of a banner item, section by section, each listed by a [CCVodListItemView]. */
class VodListView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private val sections = ArrayList<VodBean.Section>()

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = SectionAdapter()
    }

    /** A class: its recorded lessons. */
    fun loadImageBean(bean: ImageBannerBean) {
        // Asks for the banner's classId with 1 as the second argument. A successful reply whose
        // data or sections are null shows an empty list rather than keeping the old rows.
        LessonVideoListRequest(bean.classId, 1).onSuccess { _, data, _ ->
            if (data.isSuccess) show(data.data?.sections ?: emptyList()) else ToastUtil.show(data.message)
        }.onFailure { ToastUtil.show(it.message) }.withView(this).executePost()
    }

    /** A video course has no class lessons recorded, so the list is emptied. */
    fun loadVideo() = show(emptyList())

    /**
     * Clears before adding, so a second load replaces the rows instead of appending to them.
     * notifyDataSetChanged rebinds every row because no finer change is tracked.
     */
    private fun show(list: List<VodBean.Section>) {
        sections.clear()
        sections.addAll(list)
        adapter?.notifyDataSetChanged()
    }

    private inner class SectionAdapter : Adapter<SectionAdapter.Holder>() {
        inner class Holder(view: View) : ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.tv_name)
            val list: CCVodListItemView = view.findViewById(R.id.vodListItemView)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.main_learn_fragment_item_vod_section, parent, false))

        override fun getItemCount() = sections.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.name.text = sections[position].name
            holder.list.setData(sections[position].items, sections[position].name)
        }
    }
}
