/*
 * Handles a finished unit-list request by closing the loading dialog and then choosing one
 * outcome. On failure it toasts the server message. On success with an empty list it toasts that
 * there are no exercises. Otherwise it opens ExerciseUnitActivity with the PK flag, course id,
 * class id and unit list as extras.
 */
package com.talraro.huixue.japan.ui.learn.exercise.unit

import android.content.Context
import android.content.Intent
import app.api.BaseData
import app.school.request.bean.UnitBean
import app.carousel.LoadingDialog
import app.net.RequestBuilder
import app.util.ToastUtil

/**
 * 加载成功处理器
 */
class LoadSuccessHandler(
    private val dialog: LoadingDialog,
    private val context: Context,
    private val isPK: Boolean,
    private val courseId: Int,
    private val classId: Int
) : (String, BaseData<ArrayList<UnitBean>>, RequestBuilder<BaseData<ArrayList<UnitBean>>>) -> Unit {
    /**
     * 处理请求结果数据
     */
    override fun invoke(
        json: String,
        data: BaseData<ArrayList<UnitBean>>,
        api: RequestBuilder<BaseData<ArrayList<UnitBean>>>
    ) {
        dialog.dismiss()
        // When the call succeeds but data is null, nothing is shown after the dialog closes.
        if (data.isSuccess()) {
            // 转跳
            data.data?.let { list ->
                if (list.isEmpty()) {
                    ToastUtil.showToast("暂时没有习题")
                } else {
                    val intent = Intent(context, ExerciseUnitActivity::class.java)
                    intent.putExtra("intent_isPK", isPK)
                    intent.putExtra("intent_courseId", courseId)
                    intent.putExtra("intent_classId", classId)
                    intent.putExtra("intent_unitList", list)
                    context.startActivity(intent)
                }
            }
        } else {
            ToastUtil.showToast(data.message)
        }
    }
}
