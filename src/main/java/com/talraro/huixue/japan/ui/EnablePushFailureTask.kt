/*
 * Logs a failed push-enable attempt's code and message, then shows a failure toast; the stored
 * setting is left unchanged.
 */
package com.talraro.huixue.japan.ui

import app.log.AppLogger
import app.util.ToastUtil

class EnablePushFailureTask(
    val code: String?,
    val message: String?
) : Runnable {
    override fun run() {
        AppLogger.logger.debug("PushAgent", "$code,$message")
        ToastUtil.instance.showToast("打开失败")
    }
}
