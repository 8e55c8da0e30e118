package app.learn.question.ui

import android.os.Bundle
import android.view.View
import app.learn.exercise.choice.FillBlankFragment
import app.learn.exercise.choice.JudgeFragment
import app.learn.exercise.choice.MultiChoiceFragment
import app.learn.exercise.choice.SingleChoiceFragment
import app.learn.exercise.listening.ListeningFragment
import app.learn.exercise.question7.QuestionType7Fragment
import app.learn.pronunciation.PronunciationFragment
import app.school.request.ExerciseQuestion
import app.ui.statusbar.BaseFragment
import com.talraro.huixue.japan.ui.learn.exercise.QuestionActivity
import com.talraro.huixue.japan.ui.learn.exercise.pk.QuestionPKActivity

/**
 * Base for every question screen: newInstance picks the subclass, and the shared code reads its
 * arguments, moves to the next question and caches view lookups.
 */
open class QuestionFragment : BaseFragment() {

    companion object {
        private const val KEY_QUESTION_BEAN_LIST = "intent_questionBeanList"
        private const val KEY_QUESTION_BEAN = "intent_questionBean"
        private const val KEY_IS_LAST = "intent_isLast"

        /**
         * 按题目类型创建对应的题目界面，未知类型返回 null
         */
        fun newInstance(
            questionBeanList: ArrayList<ExerciseQuestion>,
            questionBean: ExerciseQuestion,
            isLast: Boolean
        ): QuestionFragment? {
            // The question type selects the screen subclass, and any unlisted type yields null so
            // that the caller can skip that question.
            val fragment = when (questionBean.type) {
                ExerciseQuestion.singleChoice() -> SingleChoiceFragment()
                ExerciseQuestion.multiChoice() -> MultiChoiceFragment()
                ExerciseQuestion.judge() -> JudgeFragment()
                ExerciseQuestion.fillBlank() -> FillBlankFragment()
                ExerciseQuestion.listening() -> ListeningFragment()
                ExerciseQuestion.pronunciation() -> PronunciationFragment()
                ExerciseQuestion.ordering() -> QuestionType7Fragment()
                else -> null
            }
            // The bundle is built even for an unknown type but is attached only when a fragment
            // exists.
            val bundle = Bundle()
            bundle.apply {
                putSerializable(KEY_QUESTION_BEAN_LIST, questionBeanList)
                putSerializable(KEY_QUESTION_BEAN, questionBean)
                putBoolean(KEY_IS_LAST, isLast)
            }
            fragment?.arguments = bundle
            return fragment
        }
    }

    /**
     * Each value is read once, on first access, from the arguments set by newInstance, so these
     * must not be touched before the arguments are attached.
     */
    val questionBeanList by lazy { arguments?.getSerializable(KEY_QUESTION_BEAN_LIST) as ArrayList<ExerciseQuestion> }
    val questionBean by lazy { arguments?.getSerializable(KEY_QUESTION_BEAN) as ExerciseQuestion }
    /**
     * If there are no arguments or no stored flag, the question is treated as not the last.
     */
    val isLast by lazy { arguments?.getBoolean(KEY_IS_LAST, false)?:false}

    /**
     * 打开下一个题目界面
     */
    fun nextQuestion() {
        // The host activity decides what comes next: the practice host advances, the PK host shows
        // its current question, and any other host or a detached fragment does nothing.
        activity?.let {
            when(it) {
                is QuestionActivity -> {
                    it.showNextQuestion()
                }
                is QuestionPKActivity -> {
                    it.showCurrentQuestion()
                }
            }
        }
    }

    /**
     * Maps view ids to found views and is created on first lookup.
     */
    private var viewCache : HashMap<Int, View?>? = null

    /**
     * Clearing here keeps views from a destroyed hierarchy from being returned after the view is
     * recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache(){
        viewCache?.clear()
    }


    /**
     * On a miss the view is searched under the root and stored, and because a stored null still
     * counts as a miss, the next call searches again.
     */
    fun findCachedView(id: Int) : View? {
        var _viewCache = viewCache
        if(_viewCache == null){
            _viewCache = HashMap()
            viewCache = _viewCache
        }
        var cache = _viewCache[id]
        if (cache == null) {
            // Before the view exists or after it is destroyed, the lookup returns null and caches
            // nothing.
            val rootView = view ?: return null
            cache = rootView.findViewById(id)
            _viewCache[id] = cache
        }
        return cache
    }
}
