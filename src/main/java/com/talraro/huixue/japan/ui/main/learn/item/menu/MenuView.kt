/*
 * Shows a row of learning-menu buttons whose click behaviour depends on the BannerItem last passed
 * to setData. Each handler checks the runtime type of learnData: ImageBannerItem drives all six
 * buttons, VideoBannerItem only btn_pk and btn_play, and anything else, including null before
 * setData, makes a click do nothing. The live button alone does async work: it checks ids and
 * permissions, shows the shared loading dialog, posts a RealNameRequest, saves the returned token
 * and then opens the live screen. setData also dims the buttons a VideoBannerItem cannot use.
 */
package com.talraro.huixue.japan.ui.main.learn.item.menu

import android.Manifest
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.banner.model.BannerItem
import app.banner.model.ImageBannerItem
import app.banner.model.VideoBannerItem
import app.carousel.LoadingDialog
import app.user.UserManager
import app.user.request.RealNameRequest
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.permission.PermissionManage
import com.talraro.huixue.japan.gensee.live.GenseeLiveActivity
import com.talraro.huixue.japan.ui.learn.exercise.unit.ExerciseUnitActivity
import com.talraro.huixue.japan.ui.learn.mistake.MistakeActivity
import com.talraro.huixue.japan.ui.learn.prepare.PrepareActivity
import com.talraro.huixue.japan.ui.learn.schedule.ScheduleActivity

class MenuView(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    /**
     * Built on first access through DialogFactory, so a view whose live button is never tapped
     * never creates a dialog.
     */
    private val dialog: LoadingDialog by lazy(DialogFactory(context))

    /**
     * Null until setData runs; every click handler and refreshButtons branch on its runtime type.
     */
    private var learnData: BannerItem? = null

    init {
        inflate(context, R.layout.main_learn_fragment_item_menu_view, this)
        findViewById<LinearLayout>(R.id.btn_live).setOnClickListener {
            learnData.also {
                when (it) {
                    is ImageBannerItem -> {
                        val bean = it.bean
                        val liveId = bean.liveId
                        val groupId = bean.groupId
                        // Both ids are passed to GenseeLiveActivity.start, so if either is empty
                        // the click ends with a toast and no request is sent.
                        if (liveId.isEmpty() || groupId.isEmpty()) {
                            ToastUtil.show("目前没有开课~")
                            return@also
                        }
                        // When requestPermissions returns false the click stops here, and nothing
                        // in this handler retries once permission is granted.
                        if (!PermissionManage.CHECKER.requestPermissions(
                                context, arrayOf(
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                )
                            )
                        ) return@also
                        // Both the success and failure callbacks turn loading off, so every
                        // outcome of the request hides the dialog.
                        dialog.setLoading(true)
                        RealNameRequest().onSuccess { _, data, _ ->
                            dialog.setLoading(false)
                            if (data.isSuccess) {
                                // A null value is saved as an empty token rather than skipping the
                                // save.
                                val token = data.value ?: ""
                                UserManager.saveToken(token)
                                GenseeLiveActivity.start(context, groupId, liveId)
                            } else ToastUtil.show(data.message)
                        }.onFailure {
                            dialog.setLoading(false)
                            ToastUtil.show(it.message)
                        }.withView(this).executePost()
                    }
                }
            }
        }

        findViewById<LinearLayout>(R.id.btn_problem).setOnClickListener {
            learnData.also {
                when (it) {
                    is ImageBannerItem -> {
                        context.startActivity(Intent(context, MistakeActivity::class.java))
                    }
                }
            }
        }

        findViewById<LinearLayout>(R.id.btn_schedule).setOnClickListener {
            learnData.also {
                when (it) {
                    is ImageBannerItem -> {
                        ScheduleActivity.start(context, it.bean.classId)
                    }
                }
            }
        }

        // 教案
        findViewById<LinearLayout>(R.id.btn_preview).setOnClickListener {
            learnData.also {
                when (it) {
                    is ImageBannerItem -> {
                        val bean = it.bean
                        // A lessonId of zero or below is treated as no lesson, so the user gets a
                        // toast instead of PrepareActivity.
                        if (bean.lessonId <= 0) {
                            ToastUtil.show("目前没有开课~")
                        } else {
                            PrepareActivity.start(context, bean.lessonId)
                        }
                    }
                }
            }
        }

        // 挑战
        findViewById<LinearLayout>(R.id.btn_pk).setOnClickListener {
            learnData.also {
                when (it) {
                    is ImageBannerItem -> {
                        val bean = it.bean
                        // btn_pk passes true as the second argument and btn_play passes false;
                        // image items also pass classId, while video items omit it.
                        ExerciseUnitActivity.start(context, true, bean.unitId, bean.classId)
                    }
                    is VideoBannerItem -> {
                        val bean = it.bean
                        // Only items that are unbought and have already used their trial are
                        // blocked. For example, isBought=false with isTrialUsed=true shows a
                        // toast, isBought=false with isTrialUsed=false opens the exercise, and
                        // isBought=true always opens it.
                        if (!bean.isBought && bean.isTrialUsed) {
                            ToastUtil.show("免费体验已用完")
                        } else {
                            ExerciseUnitActivity.start(context, true, bean.unitId)
                        }
                    }
                }
            }
        }

        findViewById<LinearLayout>(R.id.btn_play).setOnClickListener {
            learnData.also {
                when (it) {
                    is ImageBannerItem -> {
                        val bean = it.bean
                        ExerciseUnitActivity.start(context, false, bean.unitId, bean.classId)
                    }
                    is VideoBannerItem -> {
                        val bean = it.bean
                        // This is the same purchase and trial gate as in the btn_pk handler, and
                        // only the mode flag differs.
                        if (!bean.isBought && bean.isTrialUsed) {
                            ToastUtil.show("免费体验已用完")
                        } else {
                            ExerciseUnitActivity.start(context, false, bean.unitId)
                        }
                    }
                }
            }
        }
    }

    fun setData(learnData: BannerItem) {
        this.learnData = learnData
        // Refreshing on every call keeps the button opacity in step with the type of the new item.
        refreshButtons()
    }


    private fun refreshButtons() {
        // All six buttons are reset to full opacity first, because after an earlier setData with a
        // VideoBannerItem four of them would otherwise stay at 0.5.
        findViewById<LinearLayout>(R.id.btn_live).alpha = 1.0f
        findViewById<LinearLayout>(R.id.btn_problem).alpha = 1.0f
        findViewById<LinearLayout>(R.id.btn_schedule).alpha = 1.0f
        findViewById<LinearLayout>(R.id.btn_pk).alpha = 1.0f
        findViewById<LinearLayout>(R.id.btn_preview).alpha = 1.0f
        findViewById<LinearLayout>(R.id.btn_play).alpha = 1.0f

        learnData.also {
            when (it) {
                is VideoBannerItem -> {
                    // These are the four buttons whose handlers ignore VideoBannerItem. btn_pk and
                    // btn_play stay at 1.0 because they do handle video items.
                    findViewById<LinearLayout>(R.id.btn_live).alpha = 0.5f
                    findViewById<LinearLayout>(R.id.btn_problem).alpha = 0.5f
                    findViewById<LinearLayout>(R.id.btn_schedule).alpha = 0.5f
                    findViewById<LinearLayout>(R.id.btn_preview).alpha = 0.5f
                }
            }
        }
    }
}
