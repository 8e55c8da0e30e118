/*
 * Shows one list of questions from a single POST request, picked by the followed argument, in a
 * QuestionListAdapter. The view is set up first, and then the request fills the list on success or
 * shows a toast on any failure. Tapping a question opens its detail by id.
 */
package app.qa.myquestion

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dongtai.request.FollowedQuestionListRequest
import app.dongtai.request.MyQuestionListRequest
import app.moment.model.QuestionBean
import app.qa.question.list.QuestionListAdapter
import app.qa.question.list.hot.QuestionHotListAdapter
import app.ui.statusbar.BaseFragment
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.qa.question.detail.QuestionDetailActivity

/** My questions, or (followed) the questions I follow. */
class QaMyQuestionFragment : BaseFragment() {

    companion object {
        private const val ARG_FOLLOWED = "followed"

        /**
         * The flag lives in the arguments, so it comes back when the system recreates the
         * fragment.
         */
        fun newInstance(followed: Boolean) = QaMyQuestionFragment().apply {
            arguments = Bundle().apply { putBoolean(ARG_FOLLOWED, followed) }
        }
    }

    /**
     * There is no paging here: onLoadMore does nothing and the footer is hidden. requireContext is
     * read only when a row is tapped.
     */
    private val adapter = QuestionListAdapter(object : QuestionHotListAdapter.OnQuestionClickListener {
        override fun onQuestionClick(bean: QuestionBean) = QuestionDetailActivity.start(requireContext(), bean.id)
        override fun onLoadMore() {}
    }).apply { showFooter = false }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.qa_my_answer_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@QaMyQuestionFragment.adapter
        }
        val request = if (requireArguments().getBoolean(ARG_FOLLOWED)) FollowedQuestionListRequest() else MyQuestionListRequest()
        // A server-side failure toasts its message. A reply marked successful with null data shows
        // an empty list.
        request
            .onSuccess { _, data, _ ->
                if (data.isSuccess) adapter.setData(data.data ?: emptyList(), true) else ToastUtil.show(data.message)
            }
            .onFailure { ToastUtil.show(it.message) }
            .withFragment(this)
            .executePost()
    }
}
