/*
 * Used as a function value on load failure: it closes the loading dialog, then toasts the
 * exception's message.
 */
package com.talraro.huixue.japan.ui.learn.exercise.unit

import app.carousel.LoadingDialog
import app.util.ToastUtil

/**
 * 加载失败处理器
 */
class LoadErrorHandler(
    private val dialog: LoadingDialog
) : (Exception) -> Unit {
    /**
     * 处理异常数据
     */
    override fun invoke(e: Exception) {
        dialog.dismiss()
        ToastUtil.showToast(e.message)
    }
}
