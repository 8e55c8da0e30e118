/*
 * Shows the exercise list of one class and lets the user filter it. The class id travels through
 * the fragment arguments and is written into the list view's config before the first load. Filter
 * choices from the filter bar go to applyFilter, which updates the config and reloads the list.
 * Loading and error states from the list are passed on to the host activity and to a toast.
 */
package app.ui.circle.classes.details.exercise

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.statusbar.BaseFragment
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.circle.classes.details.fragment.question.QuestionListView
import com.talraro.huixue.japan.ui.circle.classes.posts.FilterPostView

class ExerciseFragment : BaseFragment() {

    companion object {
        private const val classIdKey = "bundle_classId"

        /**
         * Keeps the class id in the arguments bundle so the value survives when the system
         * re-creates the fragment.
         */
        fun newInstance(classId: Int): ExerciseFragment {
            val fragment = ExerciseFragment()
            val bundle = Bundle()
            bundle.putInt(classIdKey, classId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Falls back to 0 when the arguments or the key are missing. The value is read once, on first
     * access.
     */
    private val classId: Int by lazy { arguments?.getInt(classIdKey, 0) ?: 0 }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.classes_details_exercise_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<FilterPostView>(R.id.filterPostView).apply {
            this.onListener = object : FilterPostView.OnFilterListener {
                override fun onFilterSelected(text: String) {
                    applyFilter(text)
                }
            }
        }

        // The loading indicator is shown only when the host activity is a StatusBarActivity;
        // otherwise loading changes are dropped.
        requireView().findViewById<QuestionListView>(R.id.exerciseListView)?.apply {
            this.onListener = object : QuestionListView.OnStateListener {
                override fun onLoadingChanged(isLoading: Boolean) {
                    val activity = this@ExerciseFragment.activity
                    if (activity != null && activity is StatusBarActivity) {
                        activity.setLoadingVisible(isLoading)
                    }
                }

                // 显示错误信息
                override fun onError(error: String?) {
                    ToastUtil.show(error)
                }
            }
        }

        // The listener and the class id are set before loadData below, so the first request is
        // scoped to this class and reports its loading state.
        requireView().findViewById<QuestionListView>(R.id.exerciseListView)?.apply {
            this.config?.classId = classId
        }

        requireView()
            .findViewById<QuestionListView>(R.id.exerciseListView)
            ?.loadData()
    }

    /**
     * Both config fields are set before reloadData, so the reload uses the new filter and the new
     * empty-list message.
     */
    fun applyFilter(text: String) {
        requireView()
            .findViewById<QuestionListView>(R.id.exerciseListView)
            ?.apply { this.config?.filterText = text }

        requireView()
            .findViewById<QuestionListView>(R.id.exerciseListView)
            ?.apply {
                this.config?.emptyText = "没有打卡任务"
            }

        requireView().findViewById<QuestionListView>(R.id.exerciseListView).reloadData()
    }

    /**
     * Returns an empty string when the view is not created yet or the list has no config, which
     * looks the same to callers as having no filter.
     */
    fun getFilterText(): String {
        return view
            ?.findViewById<QuestionListView>(R.id.exerciseListView)
            ?.config?.filterText ?: ""
    }

    fun scrollToTop() {
        requireView().findViewById<QuestionListView>(R.id.exerciseListView).scrollTo(0)
    }

}
