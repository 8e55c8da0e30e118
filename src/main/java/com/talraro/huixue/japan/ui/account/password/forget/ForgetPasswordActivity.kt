package com.talraro.huixue.japan.ui.account.password.forget

import com.talraro.huixue.japan.ui.account.register.RegisterActivity

/** Sets a new password with an SMS code; returns the phone and password like registration does. */
class ForgetPasswordActivity : RegisterActivity() {
    /**
     * Same form and flow as registration. Only the request flag and the title differ.
     */
    override val resetPassword = true
    override val screenTitle = "找回密码"
}
