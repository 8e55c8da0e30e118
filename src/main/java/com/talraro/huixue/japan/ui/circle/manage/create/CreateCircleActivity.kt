/*
 * Creates a circle from a name and a description. The trimmed name is required; the description
 * may be empty. The request runs with loading shown. On success it broadcasts a refresh through
 * CircleBroadcast, which CircleMainActivity listens for to reload its previews, and closes the
 * screen. On failure the screen stays open with the message.
 */
package com.talraro.huixue.japan.ui.circle.manage.create

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.api.request.CreateCircleRequest
import app.network.circle.CircleBroadcast
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import com.talraro.huixue.japan.R

/**
 * 创建圈子：名称和简介
 */
class CreateCircleActivity : StatusBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.circle_manage_create_activity)
        setDarkStatusBar(true)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.btn_create).setOnClickListener { createCircle() }
    }

    private fun createCircle() {
        val name = findViewById<EditText>(R.id.et_name).text.toString().trim()
        // The name is trimmed first, so a name of only spaces counts as empty.
        if (name.isEmpty()) {
            ToastUtil.show(getString(R.string.circle_create_name_hint))
            return
        }
        setLoadingVisible(true)
        // The description is trimmed and sent even when it is an empty string.
        CreateCircleRequest(name, findViewById<EditText>(R.id.et_desc).text.toString().trim())
            .onSuccess { _, data, _ ->
                setLoadingVisible(false)
                if (data.isSuccess) {
                    ToastUtil.show(getString(R.string.circle_create_success))
                    // 全部圈子页和我的圈子随之刷新
                    CircleBroadcast.notifyRefresh(this)
                    finish()
                } else {
                    ToastUtil.show(data.message)
                }
            }.onFailure {
                // Loading is hidden on failure as well, so the form can be sent again.
                setLoadingVisible(false)
                ToastUtil.show(it.message)
            }.withActivity(this).executePost()
    }
}
