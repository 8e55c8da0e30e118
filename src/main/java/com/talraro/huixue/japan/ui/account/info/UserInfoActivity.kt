/*
 * Shows the stored user's avatar, nickname and motto, and sends each edit as its own POST request.
 * A tap on the avatar opens the picker at a 1:1 ratio. The picked file goes up as an avatar
 * request, and the value the server returns becomes the new avatar. Every request goes through
 * send: on success it reads the stored user again, lets the caller's lambda change it, saves it
 * back and broadcasts the account update. The picker gets its results only because
 * onActivityResult forwards them.
 */
package com.talraro.huixue.japan.ui.account.info

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import app.api.BaseData
import app.imageloader.ImageLoader
import app.net.RequestBuilder
import app.photo.ImagePicker
import app.ui.statusbar.StatusBarActivity
import app.urls.AppUrls
import app.user.UserInfo
import app.user.UserManager
import app.user.request.UpdateAvatarRequest
import app.user.request.UpdateMottoRequest
import app.user.request.UpdateNickNameRequest
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.broadcast.AccountBroadcast
import com.talraro.huixue.japan.common.view.TitleBarView

/**
 * The signed-in user's profile: the avatar (picked and cropped through [ImagePicker]), nickname
 * and motto. Each saved change is kept in [UserManager] and told through [AccountBroadcast].
 */
class UserInfoActivity : StatusBarActivity() {

    /**
     * Built on first use, either on a tap on the avatar or on a forwarded activity result. Its
     * callback runs once a file is picked, and a null returned value leaves the avatar null before
     * it is shown.
     */
    private val imagePicker by lazy {
        ImagePicker(this) { file ->
            send(UpdateAvatarRequest(file)) { user, url ->
                user.avatar = url?.toString()
                showAvatar(user)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_user_info_activity)
        setDarkStatusBar(true)
        findViewById<TitleBarView>(R.id.titleBarView).setTitle(getString(R.string.mine_user_info))
        // With no stored user there is nothing to edit, so the screen closes before any views or
        // listeners are set up.
        val user = UserManager.getUserInfo() ?: return finish()
        showAvatar(user)
        findViewById<EditText>(R.id.et_nickname).setText(user.nickname)
        findViewById<EditText>(R.id.et_motto).setText(user.motto)
        findViewById<ImageView>(R.id.iv_head).setOnClickListener { imagePicker.showPickerWithRatio(1, 1) }
        findViewById<Button>(R.id.btn_save).setOnClickListener { save() }
    }

    /** Sends the nickname and the motto, each only when it changed. */
    private fun save() {
        val user = UserManager.getUserInfo() ?: return
        val nickname = findViewById<EditText>(R.id.et_nickname).text.toString().trim()
        val motto = findViewById<EditText>(R.id.et_motto).text.toString().trim()
        // The texts are compared after trimming, so adding only spaces sends nothing. When both
        // fields differ, two requests run side by side, and each saves on its own success.
        if (nickname != user.nickname) send(UpdateNickNameRequest(nickname)) { u, _ -> u.nickname = nickname }
        if (motto != user.motto) send(UpdateMottoRequest(motto)) { u, _ -> u.motto = motto }
    }

    /**
     * The reply's data.data reaches apply as its second argument, for example the avatar's URL.
     * The nickname and motto updates ignore it.
     */
    private fun send(request: RequestBuilder<out BaseData<*>>, apply: (UserInfo, Any?) -> Unit) {
        setLoadingVisible(true)
        request.onSuccess { _, data, _ ->
            setLoadingVisible(false)
            // The user is read again at reply time rather than captured when the request started,
            // so apply changes the copy stored at that moment.
            val user = UserManager.getUserInfo()
            // A successful reply while no user is stored falls to the else branch and shows the
            // reply's message.
            if (data.isSuccess && user != null) {
                apply(user, data.data)
                UserManager.saveUserInfo(user)
                AccountBroadcast.notifyAccountUpdate(this)
                ToastUtil.show(getString(R.string.mine_user_info_saved))
            } else {
                ToastUtil.show(data.message)
            }
        }.onFailure {
            setLoadingVisible(false)
            ToastUtil.show(it.message)
        }.withActivity(this).executePost()
    }

    private fun showAvatar(user: UserInfo) {
        ImageLoader.loadFromActivity(this, AppUrls.toImageUrl(user.avatar), findViewById(R.id.iv_head), R.drawable.avator_default)
    }

    /**
     * Forwarded so the picker gets its pick and crop results. Touching imagePicker here builds it
     * if no tap has built it yet.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        imagePicker.onActivityResult(requestCode, resultCode, data)
    }
}
