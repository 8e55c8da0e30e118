package app.network.route.target

import android.content.Context
import com.talraro.huixue.japan.ui.qa.answer.detail.AnswerDetailActivity

/** Where the app goes after an action. */
object Navigation {
    /**
     * Opens the answer detail for answerId from the given context.
     */
    fun openAnswerDetail(context: Context, answerId: Int) = AnswerDetailActivity.start(context, answerId)
}
