/*
 * Marks push as enabled in the stored setting once enabling succeeds.
 */
package com.talraro.huixue.japan.ui

import app.shared.lib.core.urls.PushSetting

object EnablePushSuccessTask : Runnable {
    override fun run() {
        PushSetting.instance.setPushEnabled(true)
    }
}
