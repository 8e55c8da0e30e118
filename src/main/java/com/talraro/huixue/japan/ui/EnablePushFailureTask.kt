package com.talraro.huixue.japan.ui

import app.shared.lib.core.common.log.AppLogger
import app.shared.lib.core.common.toast.ToastUtil

class EnablePushFailureTask(
    val code: String?,
    val message: String?
) : Runnable {
    /**
     * Either value may be null and then logs as "null".
     */
    override fun run() {
        AppLogger.logger.debug("PushAgent", "$code,$message")
        ToastUtil.instance.showToast("打开失败")
    }
}
