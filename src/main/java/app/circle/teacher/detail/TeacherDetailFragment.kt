/*
 * Builds a teacher circle's detail page from a circle id read out of the fragment arguments. It
 * passes that id to three embedded preview lists with size caps and wires three buttons that open
 * full activities for the same id. The description text is filled first from the request's cache
 * and then from a POST request, whose successful response replaces the cache.
 */
package app.circle.teacher.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.api.request.CircleRequest
import app.ui.statusbar.BaseFragment
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.circle.type.teacher.detail.FollowCircleActivity
import com.talraro.huixue.japan.ui.circle.type.teacher.detail.FollowCircleListView
import com.talraro.huixue.japan.ui.circle.type.teacher.detail.MyCircleActivity
import com.talraro.huixue.japan.ui.circle.type.teacher.detail.MyCircleListView
import com.talraro.huixue.japan.ui.circle.type.teacher.detail.PublicVideoActivity
import com.talraro.huixue.japan.ui.circle.type.teacher.detail.VideoListView

class TeacherDetailFragment : BaseFragment() {
    /**
     * Resolved lazily on first use from the arguments that newInstance sets; with no arguments or
     * no key it falls back to 0.
     */
    private val circleId: Int by lazy {
        arguments?.getInt(ARG_CIRCLE_ID)?:0
    }

    companion object Factory {
        private const val ARG_CIRCLE_ID = "intent_circleId"
        /**
         * The id goes into the arguments Bundle rather than a field, so the framework restores it
         * when it recreates the fragment.
         */
        fun newInstance(circleId:Int) = TeacherDetailFragment().apply {
            val bundle = Bundle()
            bundle.putInt(ARG_CIRCLE_ID, circleId)
            arguments = bundle
        }
    }

    // Shows the cached description first, then refreshes it from the request.
    private fun loadDescription() {
        val request = CircleRequest(circleId)
        // Cache read errors are only logged, so the network refresh below still runs.
        try {
            val circleBean = request.readCache()?.data
            if (circleBean != null) {
                requireView().findViewById<TextView>(R.id.tv_desc).text =
                    circleBean.desc
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // The JSON is cached only when the server flags success, so a failed reply never
        // overwrites the cached description; a failed reply instead shows its msg as a toast.
        request.onSuccess { json, data, baseApi ->
            if (data.isSuccess) {
                baseApi.saveToCache(json)
                val circleBean = data.data
                if (circleBean != null) {
                    requireView().findViewById<TextView>(R.id.tv_desc).text =
                        circleBean.desc
                }
            } else {
                ToastUtil.show(data.msg)
            }
        }.onFailure(ErrorToast).withFragment(this).executePost()
    }

    /**
     * Shared failure handler that shows the exception message as a toast.
     */
    object ErrorToast : (Exception) -> Unit {
        /**
         * Installed as the request's onFailure handler; ex.message may be null and is passed to
         * ToastUtil unchanged.
         */
        override fun invoke(ex: Exception) {
            ToastUtil.show(ex.message)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Previews are capped at two videos and four circles per list, and each receives the same
        // circle id that the detail activities get.
        requireView().findViewById<VideoListView>(R.id.videoListView).apply {
            maxSize = 2
            isNestedScrollingEnabled = false
        }.circleId = circleId

        requireView().findViewById<MyCircleListView>(R.id.myCircleListView).apply {
            setMaxSize(4)
        }.setCircleId(circleId)

        requireView().findViewById<FollowCircleListView>(R.id.followCircleListView).apply {
            setMaxSize(4)
        }.setCircleId(circleId)

        // context is null once the fragment is detached, and then the tap does nothing.
        requireView().findViewById<LinearLayout>(R.id.btn_publicVideo).setOnClickListener {
            context?.let {
                PublicVideoActivity.start(it, circleId)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.btn_myCircle).setOnClickListener {
            context?.let {
                MyCircleActivity.start(it, circleId)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.btn_followCircle).setOnClickListener {
            context?.let {
                FollowCircleActivity.start(it, circleId)
            }
        }

        // Called only after the view exists, because loadDescription uses requireView, which
        // throws when there is no view.
        loadDescription()
    }

    /**
     * Inflates without attaching to container; the fragment manager attaches the returned view
     * itself.
     */
    override fun onCreateView(

        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.circle_teacher_details_detail_fragment, container, false)

}
