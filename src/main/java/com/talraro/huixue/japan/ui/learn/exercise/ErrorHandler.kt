/*
 * Reports a failure by dismissing the loading dialog, then toasting the exception's message;
 * instances also serve directly as (Exception) -> Unit callbacks.
 */
package com.talraro.huixue.japan.ui.learn.exercise

import app.util.ToastUtil
import app.carousel.LoadingDialog

/**
 * 错误处理组件
 */
class ErrorHandler(private val loadingDialog: LoadingDialog) : (Exception) -> Unit {
    
    override fun invoke(e: Exception) {
        showError(e)
    }
    
    // 显示错误信息
    fun showError(e: Exception) {
        loadingDialog.dismiss()
        ToastUtil.show(e.message)
    }
}
