/*
 * Collects phone, SMS code and password, asks the server to send a code, then sends the
 * registration as a POST, or a password reset when resetPassword is true. On success it finishes
 * with RESULT_OK and the phone and password as LoginActivity extras. On any failure it stays open
 * and shows the message. Subclasses change only resetPassword and screenTitle.
 */
package com.talraro.huixue.japan.ui.account.register

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import app.ui.statusbar.StatusBarActivity
import app.user.request.RegisterRequest
import app.user.request.SmsCodeRequest
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.TitleBarView
import com.talraro.huixue.japan.ui.account.login.LoginActivity

/**
 * Registers a phone number with an SMS code and a password, then returns the phone and password
 * to LoginActivity, which signs in with them.
 */
open class RegisterActivity : StatusBarActivity() {
    /** True for the forget-password screen, which sets a new password instead. */
    protected open val resetPassword = false
    /**
     * Read once in onCreate for the title bar; ForgetPasswordActivity overrides it.
     */
    protected open val screenTitle = "注册"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_register_activity)
        setDarkStatusBar(true)
        findViewById<TitleBarView>(R.id.titleBarView).setTitle(screenTitle)
        findViewById<Button>(R.id.btn_getCode).setOnClickListener { sendCode() }
        findViewById<Button>(R.id.btn_submit).setOnClickListener { submit() }
    }

    /**
     * Trimmed text of an EditText. Every field is read through this, so leading and trailing
     * spaces never count toward a check or a request.
     */
    private fun text(id: Int) = findViewById<EditText>(id).text.toString().trim()

    private fun sendCode() {
        val phone = text(R.id.et_phone)
        // Only emptiness is checked here; any other number is sent as typed.
        if (phone.isEmpty()) {
            ToastUtil.show("请输入手机号")
            return
        }
        SmsCodeRequest(phone)
            .onSuccess { _, result, _ -> ToastUtil.show(if (result.isSuccess) "验证码已发送" else result.message) }
            .onFailure { e -> ToastUtil.show(e.message) }
            .withActivity(this)
            .executePost()
    }

    private fun submit() {
        val phone = text(R.id.et_phone)
        val code = text(R.id.et_code)
        val password = text(R.id.et_password)
        when {
            phone.isEmpty() -> ToastUtil.show("请输入手机号")
            code.isEmpty() -> ToastUtil.show("请输入验证码")
            // The bounds are inclusive and counted after trimming: 6 and 15 characters pass, while
            // 5 or 16 do not.
            password.length < 6 || password.length > 15 -> ToastUtil.show("密码长度6-15位")
            else -> {
                setLoadingVisible(true)
                // resetPassword picks between registration and reset within the same request
                // class.
                RegisterRequest(phone, code, password, resetPassword)
                    .onSuccess { _, result, _ ->
                        setLoadingVisible(false)
                        if (result.isSuccess) {
                            // An empty Intent carries the extras, and the caller receives them
                            // only if it started this screen for a result.
                            setResult(Activity.RESULT_OK, Intent()
                                .putExtra(LoginActivity.EXTRA_PHONE, phone)
                                .putExtra(LoginActivity.EXTRA_PASSWORD, password))
                            finish()
                        } else {
                            ToastUtil.show(result.message)
                        }
                    }
                    .onFailure { e ->
                        setLoadingVisible(false)
                        ToastUtil.show(e.message)
                    }
                    .withActivity(this)
                    .executePost()
            }
        }
    }
}
