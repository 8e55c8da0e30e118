/*
 * Shows a listening exercise in which the learner rebuilds a sentence by tapping shuffled word
 * chips in order. The fragment keeps two lists of the question's answers: the shuffled one drives
 * the chips, and the original-order one receives the learner's words and is judged on submit.
 * OptionAdapter binds the chips and owns the set of tapped ids, and OptionClickListener fills
 * answers from taps. Once all answers are filled, the adapter reveals the submit button with the
 * formatted sentence.
 */
package app.learn.exercise.question7

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import app.audio.play.AudioPlayUtil
import app.learn.question.ui.ChoiceTextFormatter
import app.learn.question.ui.QuestionFragment
import app.school.request.ExerciseQuestion
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.learn.audio.AudioPlayView

class QuestionType7Fragment : QuestionFragment() {

    /**
     * The audio URL is the first audio's, so a question with no audio throws here on first
     * access.
     */
    val audioUrl: String by lazy {
        questionBean.audios[0].url
    }

    /**
     * Kept in original order; taps fill these answers front to back, and the final sentence is
     * built from them.
     */
    val optionList: ArrayList<ExerciseQuestion.Answer> by lazy {
        questionBean.answers()
    }

    /**
     * Lazy, so the shuffle happens once and the chip order stays fixed for the fragment's life;
     * adapter positions index into this list.
     */
    val optionListShuffle: ArrayList<ExerciseQuestion.Answer> by lazy {
        questionBean.answers().toMutableList().apply {
            shuffle()
        }.toCollection(ArrayList())
    }

    private val optionAdapter = OptionAdapter(this)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.learn_exercise_question_type_7_fragment,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The label depends on isLast, so the last question shows "完成" and every other one shows
        // "下一题".
        view.findViewById<Button>(R.id.btn_submit).text = if (isLast) "完成" else "下一题"
        view.findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // Any empty answer stops the submit without advancing; otherwise each answer is marked
            // correct only when its text equals the expected answer exactly.
            questionBean.answers().forEach {
                if (it.userAnswer().isEmpty()) return@setOnClickListener
                it.isCorrect = it.userAnswer() == it.correctAnswer
            }
            nextQuestion()
        }
        view.findViewById<TextView>(R.id.tv_sentence).text = ""
        view.findViewById<AudioPlayView>(R.id.audioPlayView).setUrl(
            audioUrl
        )
        // The simulated click starts playback as soon as the view is set up.
        view.findViewById<AudioPlayView>(R.id.audioPlayView).callOnClick()
        view.findViewById<RecyclerView>(R.id.rv_option).apply {
            // With its own scrolling off, the option list scrolls as part of the outer
            // NestedScrollView.
            setNestedScrollingEnabled(false)
            layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
            adapter = optionAdapter
        }
        // Posted so it runs after layout, when the full scroll range is known.
        view.findViewById<NestedScrollView>(R.id.scrollView)
            .post { view.findViewById<NestedScrollView>(R.id.scrollView).fullScroll(View.FOCUS_DOWN) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Stops audio when the screen leaves the foreground.
        AudioPlayUtil.resetPlayback()
    }

    class OptionAdapter(val fragment: QuestionType7Fragment) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Ids of options already tapped; membership decides each chip's dimming, and the set's
         * size reaching the answer count signals completion.
         */
        val clickIdSet = HashSet<Int>()

        override fun getItemCount(): Int = fragment.optionListShuffle.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val tvWord = holder.itemView.findViewById<TextView>(R.id.tv_word)
            val optionId = fragment.optionListShuffle[position].id()
            tvWord.text = fragment.optionListShuffle[position].choices[0].text
            // Tapped chips keep their place at half opacity instead of being removed, so the other
            // chips do not move.
            tvWord.alpha = if (clickIdSet.contains(optionId)) 0.5f else 1.0f
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.learn_exercise_question_type_7_fragment_option_item,
                parent,
                false
            )
            // The same view is passed as both click target and item view, so the whole chip is
            // tappable.
            return OptionViewHolder(this, view, view)
        }

        private fun updateSubmitState() {
            fragment.requireView().findViewById<Button>(R.id.btn_submit).visibility = View.VISIBLE
            // Replaces the raw words appended during tapping with the formatted sentence built
            // from the filled answers.
            fragment.requireView().findViewById<TextView>(R.id.tv_sentence).text =
                ChoiceTextFormatter.buildSpannedText(fragment.optionList)
            fragment.requireView().findViewById<NestedScrollView>(R.id.scrollView)
                .post(ScrollToEnd(this))
        }

        fun showCompletedSentence() {
            updateSubmitState()
        }

        class OptionViewHolder(val adapter: OptionAdapter, clickView: View, view: View) :
            RecyclerView.ViewHolder(view) {
            init {
                clickView.setOnClickListener(OptionClickListener(this))
            }
        }
    }
}
