/*
 * Lets the user change their password. The submit button reads three trimmed fields and checks
 * them locally, then sends the old and new password through SetPasswordRequest while a loading
 * indicator is shown. The server's reply decides the outcome: an accepted change closes the
 * screen, and a rejection or a request failure is shown as a toast.
 */
package com.talraro.huixue.japan.ui.account.password.modify

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import app.api.BaseData as BaseResponse
import app.user.request.SetPasswordRequest
import app.net.RequestBuilder as BaseApi
import app.util.ToastUtil
import app.ui.statusbar.StatusBarActivity
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.TitleBarView

class ModifyPasswordActivity : StatusBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_modify_password_activity)

        findViewById<TitleBarView>(R.id.titleBarView).setTitle("密码设置")
        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            submitPasswordChange()
        }
    }

    private fun submitPasswordChange() {
        val oldPassword: String = findViewById<EditText>(R.id.et_oldPassword).text.toString().trim()
        val newPassword: String = findViewById<EditText>(R.id.et_newPassword).text.toString().trim()
        val verifyPassword: String =
            findViewById<EditText>(R.id.et_verifyPassword).text.toString().trim()
        // Trimming happens first, so input of only spaces counts as empty, and this case returns
        // silently without any toast.
        if (oldPassword.isEmpty() || newPassword.isEmpty() || verifyPassword.isEmpty()) {
            return
        }
        // A mismatch is reported before length, so entering "abc" and "abcd" shows the mismatch
        // message, not the length one.
        if (newPassword != verifyPassword) {
            ToastUtil.show("密码不一致")
            return
        }
        // Both bounds are inclusive: 6 and 15 characters pass, while 5 or 16 are rejected; only
        // the new password is length-checked.
        if ((newPassword.length < 6) || (newPassword.length > 15)) {
            ToastUtil.show("密码长度6-15位")
            return
        }
        // Each callback below turns the indicator off again, so it never stays on after a reply.
        setLoadingVisible(true)
        SetPasswordRequest(oldPassword, newPassword)
            .onSuccess { s: String, data: BaseResponse<*>, baseApi: BaseApi<BaseResponse<*>> ->
                setLoadingVisible(false)
                // A delivered response can still carry a server-side rejection, so isSuccess
                // decides between closing and showing the server's message.
                if (data.isSuccess()) {
                    ToastUtil.show("修改成功")
                    finish()
                } else {
                    ToastUtil.show(data.message())
                }
            }
            .onFailure { e: Exception ->
                setLoadingVisible(false)
                ToastUtil.show(e.message)
            }
            .withActivity(this)
            .executeGet()
    }
}
