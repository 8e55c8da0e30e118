/*
 * Lists a course's units as ViewPager pages, each page a card with one row per section. start
 * shows a loading dialog and requests the units, and the handlers it passes take the result from
 * there. Tapping a section launches the normal quiz through QuestionActivity. In PK mode it
 * instead loads the section's questions and then an opponent in two chained requests before
 * opening the PK screen, with one loading dialog kept up across both.
 */
package com.talraro.huixue.japan.ui.learn.exercise.unit

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.carousel.LoadingDialog
import app.carousel.ViewListAdapter
import app.school.request.AnswerListRequest
import app.school.request.PkUserMsgRequest
import app.school.request.UnitSectionRequest
import app.school.request.bean.UnitBean
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.TitleBarView
import com.talraro.huixue.japan.ui.learn.exercise.ErrorHandler
import com.talraro.huixue.japan.ui.learn.exercise.QuestionActivity
import com.talraro.huixue.japan.ui.learn.exercise.pk.QuestionPKActivity

/** A course's units, one card a page, each listing its sections; a section opens its quiz, or its PK. */
class ExerciseUnitActivity : StatusBarActivity() {

    companion object {
        /** Loads the course's units; [LoadSuccessHandler] opens this screen on them. */
        fun start(context: Context, isPK: Boolean, courseId: Int, classId: Int = 0) {
            val dialog = LoadingDialog(context)
            dialog.show()
            UnitSectionRequest(courseId, classId)
                .onSuccess(LoadSuccessHandler(dialog, context, isPK, courseId, classId))
                .onFailure(LoadErrorHandler(dialog))
                .executePost()
        }
    }

    /**
     * These extras are read lazily under the keys the opener must have used. A missing unit list
     * makes the cast throw.
     */
    private val isPK by lazy { intent.getBooleanExtra("intent_isPK", false) }
    private val unitList by lazy { intent.getSerializableExtra("intent_unitList") as ArrayList<UnitBean> }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_exercise_unit_activity)
        findViewById<TitleBarView>(R.id.titleBarView).setTitle(if (isPK) "挑战" else "练习")
        findViewById<ViewPager>(R.id.viewPager).apply {
            setPageTransformer(false, ScalePageTransformer())
            // All pages and their section rows are built at once here, not as the pager scrolls.
            adapter = ViewListAdapter(unitList.map { createUnitPage(this, it) })
        }
    }

    private fun createUnitPage(viewPager: ViewPager, unit: UnitBean): View {
        // Inflating with the pager as parent but not attached gives the card the pager's layout
        // params. The pager adapter adds the card later.
        val page = layoutInflater.inflate(R.layout.learn_exercise_unit_item, viewPager, false)
        page.findViewById<TextView>(R.id.tv_unitName).text = unit.unitName
        val sections = page.findViewById<LinearLayout>(R.id.ll_sections)
        unit.sections.forEach { section ->
            val row = layoutInflater.inflate(R.layout.learn_exercise_unit_section_item, sections, false) as TextView
            row.text = section.sectionName
            row.setOnClickListener {
                // The quiz's onLaunched callback is empty, so nothing follows the quiz's opening
                // on this screen.
                if (isPK) startPK(section) else QuestionActivity.launch(this, section.paperId, section.type) {}
            }
            sections.addView(row)
        }
        return page
    }

    /** Loads the section's questions and an opponent, then opens the PK. */
    private fun startPK(section: UnitBean.Section) {
        val dialog = LoadingDialog(this)
        dialog.show()
        // Unlike the quiz launch, this request carries the section id and a true last flag.
        val parameter = AnswerListRequest.AnswerListParams(section.type, section.paperId, section.sectionId, AnswerListRequest.AnswerListParams.type_list, true)
        AnswerListRequest(parameter)
            .onSuccess { _, response, _ ->
                val list = response.data?.questions
                // A failed response and a successful one without questions both end here. The
                // dialog is dismissed before the message shows.
                if (!response.isSuccess || list == null) {
                    dialog.dismiss()
                    ToastUtil.show(response.message)
                    return@onSuccess
                }
                // Sent only once the question list is in hand. The dialog stays shown until this
                // second request answers or fails.
                PkUserMsgRequest(section.paperId)
                    .onSuccess { _, opponent, _ ->
                        dialog.dismiss()
                        val opponentBean = opponent.data
                        if (opponent.isSuccess && opponentBean != null) {
                            // The question list from the first response and the opponent from the
                            // second both go to the PK screen.
                            QuestionPKActivity.start(this, section.type, section.sectionId, section.paperId, list, opponentBean)
                        } else {
                            ToastUtil.show(opponent.message)
                        }
                    }
                    .onFailure(ErrorHandler(dialog))
                    .withActivity(this)
                    .executePost()
            }
            .onFailure(ErrorHandler(dialog))
            .withActivity(this)
            .executePost()
    }
}
