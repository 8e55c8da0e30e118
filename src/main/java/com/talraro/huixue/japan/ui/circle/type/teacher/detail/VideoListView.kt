/*
 * Shows a circle's courses in a two-column grid, where the adapter can mark some positions to span
 * a full row. Setting circleId to a new value starts loadVideoList. That sends a POST request and
 * then fills the adapter from the cache. A successful response is cached and replaces the list.
 * Tapping an item opens TeacherVideoDetailActivity with that item's fields and the current
 * circleId. maxSize is read whenever data is applied, so set it before circleId for it to cover
 * the first load.
 */
package com.talraro.huixue.japan.ui.circle.type.teacher.detail

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.BaseData
import app.api.request.RingCourseRequest
import app.appointment.bean.CourseBean
import app.circle.teacher.detail.VideoListAdapter
import app.fileutil.DensityUtil
import app.net.RequestBuilder
import app.util.ToastUtil
import com.talraro.huixue.japan.ui.video.teacher.detail.TeacherVideoDetailActivity

/**
 * 老师上课：直播、回放这些课程的视图
 */
class VideoListView : RecyclerView {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    //课程列表的适配器
    private val videoListAdapter by lazy {
        VideoListAdapter(object : VideoListAdapter.OnItemClickListener {

            //item点击的逻辑
            override fun onItemClick(bean: CourseBean) {
                // circleId is read when the item is tapped, so it holds the latest value.
                TeacherVideoDetailActivity.start(context, bean.id, bean.videoId, bean.cover,
                    bean.title, bean.teacherName, circleId, bean.teacherId)
            }
        })
    }

    //控制每行多少个的布局管理
    private val gridLayoutManager by lazy {
        GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
    }

    private val spanSizeLookup by lazy {
        object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // A full-span position takes both columns; any other position takes one.
                if (videoListAdapter.isFullSpan(position)) {
                    return gridLayoutManager.spanCount
                }
                return 1
            }
        }
    }

    private val itemDecoration by lazy {
        object : ItemDecoration() {

            private val space = DensityUtil.dp2px(context, 16f)
            private val spanCount = 2

            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView, state: State,
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val childAdapterPosition = parent.getChildAdapterPosition(view)
                val column = childAdapterPosition % spanCount

                // With space 16 and 2 columns: column 0 gets left 16, right 8; column 1 gets left
                // 8, right 16. Each item's left and right sum to 24,
                // so the gap between columns is 16 and both outer edges are 16.
                outRect.left = space - column * space / spanCount
                outRect.right = (column + 1) * space / spanCount
                // Only positions 0 and 1 get a top gap, so the first row sits 16 below the list's
                // top, and every item has 16 below it.
                outRect.top = if (childAdapterPosition < spanCount) space else 0
                outRect.bottom = space

            }
        }
    }

    /**
     * 圈子id
     */
    var circleId = 0
        set(value) {
            // Assigning the same id again does not reload, and because the field starts at 0,
            // assigning 0 never loads.
            if (field != value) {
                field = value
                //修改之后，去加载数据
                loadVideoList()
            }
        }

    /**
     * 最多展示的数量
     */
    var maxSize = -1


    init {
        addItemDecoration(itemDecoration)
        layoutManager = gridLayoutManager
        gridLayoutManager.spanSizeLookup = spanSizeLookup
        adapter = videoListAdapter
    }

    private fun loadVideoList() {
        //加载本圈子所有课程列表
        val requestBuilder: RequestBuilder<BaseData<List<CourseBean>>> =
            RingCourseRequest(circleId)
        requestBuilder.onSuccess { json, data, baseApi ->
            if (data.isSuccess) {
                // Only responses flagged as successful are cached, so readCache returns the last
                // good list.
                baseApi.saveToCache(json)
                data.data?.let {
                    videoListAdapter.setData(it, maxSize)
                }
            } else {
                ToastUtil.show(data.message)
            }
        }.onFailure {
            ToastUtil.show(it.message)
        }.executePost()

        //取缓存
        try {
            // Read right after the request is sent, so a list cached by an earlier load can fill
            // the grid before the response arrives; a failed read is only logged.
            val baseData =
                requestBuilder.readCache()
            baseData?.data?.let {
                videoListAdapter.setData(it, maxSize)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
