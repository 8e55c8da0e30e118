/*
 * Login screen that takes a phone number and password, checks that neither is empty, sends a login
 * request, and on success stores the returned user and closes with RESULT_OK. A login can start
 * from the login button, from the keyboard's done key, on launch when both credential extras are
 * supplied, or when the register or forgotten-password screen returns RESULT_OK. Every path ends
 * in the login button's click, which reads the fields through submitLogin into attemptLogin. The
 * request callback then either shows a message or calls completeLogin. The isShowPassword flag is
 * the only state kept between clicks.
 */
package com.talraro.huixue.japan.ui.account.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.main.core.lib.api.request.LoginRequest
import app.util.ToastUtil
import app.ui.statusbar.StatusBarActivity
import app.user.UserInfo
import app.user.UserManager
import app.urls.AppUrls
import app.main.core.lib.module.session.SessionManager
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.application.App
import com.talraro.huixue.japan.broadcast.AccountBroadcast
import com.talraro.huixue.japan.common.view.TitleBarView
import com.talraro.huixue.japan.ui.account.password.forget.ForgetPasswordActivity
import com.talraro.huixue.japan.ui.account.register.RegisterActivity

class LoginActivity : StatusBarActivity() {

    /**
     * Flipped by the eye button; false pairs with the masked transformation and the hide icon.
     */
    private var isShowPassword = false
    /**
     * Request codes tell onActivityResult which child screen returned, so the two values must
     * differ.
     */
    private val requestCodeRegister = 1001
    private val requestCodeForget = 1002

    companion object {
        /**
         * onActivityResult reads the same keys from the register and forgotten-password results,
         * so those screens must return credentials under these names.
         */
        const val EXTRA_PHONE = "intent_phone"
        const val EXTRA_PASSWORD = "intent_password"

        /**
         * Starts the screen for a result, so the caller receives RESULT_OK once completeLogin
         * finishes. Passing a non-empty phone and password makes onCreate log in straight away.
         */
        fun start(activity: Activity, phone: String, password: String, requestCode: Int) {
            val intent = Intent(activity, LoginActivity::class.java).apply {
                putExtra(EXTRA_PHONE, phone)
                putExtra(EXTRA_PASSWORD, password)
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_login_activity)
        setDarkStatusBar(true)
        findViewById<TitleBarView>(R.id.titleBarView).setTitle("登录")
        findViewById<TitleBarView>(R.id.titleBarView).setup()

        findViewById<ImageView>(R.id.btn_showPassword).setOnClickListener {
            isShowPassword = !isShowPassword
            if (isShowPassword) {
                findViewById<ImageView>(R.id.btn_showPassword).setImageResource(R.drawable.account_show_password)
                // HideReturnsTransformationMethod shows the password as plain text.
                findViewById<EditText>(R.id.et_password).transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<ImageView>(R.id.btn_showPassword).setImageResource(R.drawable.account_hide_password)
                findViewById<EditText>(R.id.et_password).transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }

        // The done key goes through the button click, so it gets the same checks. Other actions
        // return false and keep the default handling.
        findViewById<EditText>(R.id.et_password).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) { // 确认
                findViewById<Button>(R.id.btn_login).callOnClick() // 触发登录按钮点击
                return@setOnEditorActionListener true
            }
            false
        }

        findViewById<Button>(R.id.btn_login).setOnClickListener {
            submitLogin()
        }

        findViewById<TextView>(R.id.btn_register).setOnClickListener {
            startActivityForResult(Intent(this, RegisterActivity::class.java), requestCodeRegister)
        }

        findViewById<TextView>(R.id.btn_findPassword).setOnClickListener {
            startActivityForResult(Intent(this, ForgetPasswordActivity::class.java), requestCodeForget)
        }

        // Runs after the listeners are set, so callOnClick reaches submitLogin. The fields are
        // filled only when both extras are non-empty, so a single missing value leaves the form
        // blank.
        intent?.let {
            val phone = it.getStringExtra(EXTRA_PHONE) ?: ""
            val password = it.getStringExtra(EXTRA_PASSWORD) ?: ""
            if (phone.isNotEmpty() && password.isNotEmpty()) {
                findViewById<EditText>(R.id.et_phone).setText(phone)
                findViewById<EditText>(R.id.et_password).setText(password)

                findViewById<Button>(R.id.btn_login).callOnClick() // 触发登录按钮点击
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Other request codes and non-OK results, such as the user backing out, are ignored. A
        // missing extra becomes an empty string, so attemptLogin shows a prompt instead of sending
        // a request.
        if (requestCode == requestCodeRegister && resultCode == Activity.RESULT_OK) {
            data?.let { intent ->
                val phone = intent.getStringExtra(EXTRA_PHONE) ?: ""
                val password = intent.getStringExtra(EXTRA_PASSWORD) ?: ""
                findViewById<EditText>(R.id.et_phone).setText(phone)
                findViewById<EditText>(R.id.et_password).setText(password)

                findViewById<Button>(R.id.btn_login).callOnClick() // 触发登录按钮点击
            }
        } else if (requestCode == requestCodeForget && resultCode == Activity.RESULT_OK){
            data?.let { intent ->
                val phone = intent.getStringExtra(EXTRA_PHONE) ?: ""
                val password = intent.getStringExtra(EXTRA_PASSWORD) ?: ""
                findViewById<EditText>(R.id.et_phone).setText(phone)
                findViewById<EditText>(R.id.et_password).setText(password)

                findViewById<Button>(R.id.btn_login).callOnClick() // 触发登录按钮点击
            }
        }
    }

    private fun submitLogin() {
        // Both values are trimmed, so " 138 " becomes "138" and a password made only of spaces
        // counts as empty.
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        val password = findViewById<EditText>(R.id.et_password).text.toString().trim()
        attemptLogin(phone, password)
    }

    private fun attemptLogin(phone: String, password: String) {
        // The phone is checked first, so with both fields empty only the phone prompt is shown.
        if (phone.isEmpty()) {
            ToastUtil.show("请输入手机号")
            return
        }
        if (password.isEmpty()) {
            ToastUtil.show("请输入密码")
            return
        }

        // The loading indicator is hidden again in both the success and error callbacks.
        setLoadingVisible(true)

        LoginRequest(phone, password)
            .onSuccess { _, result, _ ->
                setLoadingVisible(false)

                // A successful result whose data is null hides the loading indicator and does
                // nothing else, so the screen stays open with no message.
                if (result.success) {
                    result.data?.let { userInfo ->
                        val savedUserInfo = UserInfo()
                        savedUserInfo.id = userInfo.id
                        savedUserInfo.nickname = userInfo.nickname
                        savedUserInfo.phone = userInfo.phone
                        savedUserInfo.avatar = AppUrls.toImageUrl(userInfo.avatar)
                        savedUserInfo.gender = userInfo.gender
                        savedUserInfo.birthday = userInfo.birthday
                        savedUserInfo.email = userInfo.email
                        savedUserInfo.motto = userInfo.motto
                        savedUserInfo.role = userInfo.role
                        completeLogin(savedUserInfo)
                    }
                } else {
                    ToastUtil.show(result.message)
                }
            }
            .onError { error ->
                setLoadingVisible(false)
                ToastUtil.show(error.message)
            }
            .bind(this)
            .execute()
    }

    /**
     * Saves the user, sends the login broadcast, clears the session and calls App.onLogin, in that
     * order, before finishing.
     */
    private fun completeLogin(userInfo: UserInfo) {
        UserManager.saveUserInfo(userInfo)
        AccountBroadcast.notifyLogin(this)

        SessionManager.clearSession()
        App.onLogin()

        // No data intent is attached, so the caller gets only the result code.
        setResult(Activity.RESULT_OK)
        finish()
    }
}
