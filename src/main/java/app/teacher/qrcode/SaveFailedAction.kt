/*
 * Failure callback that shows a save-failed toast, with one shared instance.
 */
package app.teacher.qrcode

import app.util.ToastUtil

/**
 * 保存相册失败处理类
 */
class SaveFailedAction : () -> Unit {

    override fun invoke() {
        showSaveFailed()
    }

    private fun showSaveFailed() {
        ToastUtil.show("保存失败")
    }

    companion object {
        val instance = SaveFailedAction()
    }
}
