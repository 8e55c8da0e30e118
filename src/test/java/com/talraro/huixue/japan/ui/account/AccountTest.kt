/*
 * Runs the account screens against the backend from testsupport: login, register, forgotten
 * password and password change all send requests to it. Asserts read the screens, UserManager, and
 * the backend store's rows and hit counts. Backend.up builds each activity, and Backend.waitFor
 * polls for a condition because replies arrive asynchronously. Checks made on the device, such as
 * empty fields or mismatched passwords, show their toast at once and send no request.
 */
package com.talraro.huixue.japan.ui.account

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.user.UserManager
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.broadcast.AccountBroadcast
import com.talraro.huixue.japan.ui.account.login.LoginActivity
import com.talraro.huixue.japan.ui.account.password.forget.ForgetPasswordActivity
import com.talraro.huixue.japan.ui.account.password.modify.ModifyPasswordActivity
import com.talraro.huixue.japan.ui.account.register.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.Backend

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Backend.start gives the server whose store and hit counters the asserts read.
     */
    private val server = Backend.start()

    @Before
    fun noToast() = ShadowToast.reset()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<TextView>(id).performClick()

    /**
     * Fills in phone and password and taps login. The returned activity may still be waiting for
     * its reply.
     */
    private fun login(phone: String, password: String): LoginActivity {
        val activity = Backend.up(Robolectric.buildActivity(LoginActivity::class.java))
        activity.type(R.id.et_phone, phone)
        activity.type(R.id.et_password, password)
        activity.click(R.id.btn_login)
        return activity
    }

    @Test
    fun loginWithSeededAccountSavesUserAndTellsOthers() {
        var told = false
        // Registered before login so the login broadcast is caught; told flips inside onLogin.
        val receiver = AccountBroadcast().apply { onLogin { told = true } }
        receiver.register(RuntimeEnvironment.getApplication())
        // Signs in with the seeded account, which the asserts below expect to be user 1 with role
        // 2.
        val activity = login("13800000000", "123456")
        Backend.waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("樱花同学", UserManager.getUserInfo()?.nickname)
        assertEquals(1, UserManager.getUserInfo()?.id)
        assertEquals("每天进步一点点" to 2, UserManager.getUserInfo()!!.let { it.motto to it.role })
        Backend.waitFor { told }
        Backend.waitFor { server.store().find("users", 1)?.has("token") == true } // App.onLogin
    }

    @Test
    fun emptyFieldsAndWrongPasswordAreRefused() {
        // The login hit count before the refused attempts must not change, which shows these
        // checks never reach the backend.
        val before = server.hits("/app/login")
        val empty = login("", "123456")
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        empty.type(R.id.et_phone, "13800000000")
        // A password of only spaces is refused like an empty one.
        empty.type(R.id.et_password, "  ")
        empty.click(R.id.btn_login)
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast())
        // settle gives any request that did go out time to arrive before the count is compared.
        Backend.settle(200)
        assertEquals(before, server.hits("/app/login"))

        val wrong = login("13800000000", "000000")
        Backend.waitFor { ShadowToast.getTextOfLatestToast() == "手机号或密码错误" }
        assertFalse(wrong.isFinishing)
        assertFalse(UserManager.isLogin())
    }

    /** Fills the register-style screen with a fresh SMS code and submits; returns its result. */
    private fun registerStyle(cls: Class<out RegisterActivity>, phone: String, password: String): Intent? {
        val screen = Backend.up(Robolectric.buildActivity(cls))
        screen.type(R.id.et_phone, phone)
        screen.click(R.id.btn_getCode)
        // The code is read back from the backend store after the get-code tap, so it is never
        // guessed.
        Backend.waitFor { server.store().lastSmsCode(phone) != null }
        screen.type(R.id.et_code, server.store().lastSmsCode(phone))
        screen.type(R.id.et_password, password)
        screen.click(R.id.btn_submit)
        // Success finishes the screen with RESULT_OK, and its result intent is returned for the
        // caller to hand to login.
        Backend.waitFor { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        return shadowOf(screen).resultIntent
    }

    @Test
    fun registerThenForgetPasswordSignInThroughLogin() {
        val login = Backend.up(Robolectric.buildActivity(LoginActivity::class.java))
        login.click(R.id.btn_register)
        assertEquals(RegisterActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)

        val registered = registerStyle(RegisterActivity::class.java, "13712345678", "abcdef")
        // Register passes the new password back to login through EXTRA_PASSWORD.
        assertEquals("abcdef", registered?.getStringExtra(LoginActivity.EXTRA_PASSWORD))
        val reset = registerStyle(ForgetPasswordActivity::class.java, "13712345678", "newpass1")
        login.click(R.id.btn_findPassword)
        // The reset screen's result is delivered to login as the answer to the find-password
        // start. Login signs in with it and then finishes.
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivity, Activity.RESULT_OK, reset)
        Backend.waitFor { login.isFinishing }
        // A new account gets a nickname of 用户 plus the phone's last four digits: 13712345678 gives
        // 用户5678.
        assertEquals("用户5678", UserManager.getUserInfo()?.nickname)
        assertEquals("13712345678", UserManager.getUserInfo()?.phone)
    }

    @Test
    fun registerRefusesAWrongCode() {
        val screen = Backend.up(Robolectric.buildActivity(RegisterActivity::class.java))
        screen.type(R.id.et_phone, "13700000001")
        // No get-code tap is made, and the backend refuses this code with the wrong-code toast,
        // leaving the screen open.
        screen.type(R.id.et_code, "000000x")
        screen.type(R.id.et_password, "abcdef")
        screen.click(R.id.btn_submit)
        Backend.waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(screen.isFinishing)
    }

    @Test
    fun modifyPasswordChecksThenChanges() {
        registerStyle(RegisterActivity::class.java, "13600000002", "first1")
        login("13600000002", "first1").also { a -> Backend.waitFor { a.isFinishing } }
        val screen = Backend.up(Robolectric.buildActivity(ModifyPasswordActivity::class.java))
        screen.type(R.id.et_oldPassword, "first1")
        screen.type(R.id.et_newPassword, "second2")
        screen.type(R.id.et_verifyPassword, "second3")
        screen.click(R.id.btn_submit)
        // The mismatch is caught on the device, so its toast is read at once without waiting.
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast())
        screen.type(R.id.et_newPassword, "12345")
        screen.type(R.id.et_verifyPassword, "12345")
        screen.click(R.id.btn_submit)
        // 12345 has five characters, one below the allowed 6 to 15, which is also checked on the
        // device.
        assertEquals("密码长度6-15位", ShadowToast.getTextOfLatestToast())
        screen.type(R.id.et_oldPassword, "wrong1")
        screen.type(R.id.et_newPassword, "second2")
        screen.type(R.id.et_verifyPassword, "second2")
        screen.click(R.id.btn_submit)
        // Only the old password needs the backend, so its toast is awaited.
        Backend.waitFor { ShadowToast.getTextOfLatestToast() == "原密码错误" }
        screen.type(R.id.et_oldPassword, "first1")
        screen.click(R.id.btn_submit)
        Backend.waitFor { screen.isFinishing }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        // logout clears the stored user, so the login that follows must succeed with the new
        // password alone.
        UserManager.logout()
        assertNull(UserManager.getUserInfo())
        val again = login("13600000002", "second2")
        Backend.waitFor { again.isFinishing }
        assertTrue(UserManager.isLogin())
    }
}
