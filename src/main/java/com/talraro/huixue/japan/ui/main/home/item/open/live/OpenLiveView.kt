/*
 * Home card that shows one free live lesson, fetched with FreeLiveRequest and bound into its image
 * and text views. loadBean starts the network request and then binds any cached response at once.
 * A successful response saves its JSON to the cache and rebinds the views. Login and logout
 * broadcasts rerun loadBean, but only while the view is attached to a window. Tapping the card
 * opens FreeClassActivity with the last bound bean.
 */
package com.talraro.huixue.japan.ui.main.home.item.open.live

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.api.lesson.FreeLiveRequest
import app.appointment.bean.AppointmentInfo
import app.imageloader.ImageLoader
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.broadcast.AccountBroadcast
import com.talraro.huixue.japan.ui.free.classes.FreeClassActivity

class OpenLiveView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    private val accountBroadcast: AccountBroadcast
    private var bean: AppointmentInfo? = null

    init {
        View.inflate(context, R.layout.main_home_item_open_live_view, this)

        // Taps before any bean has been bound do nothing.
        setOnClickListener {
            if (bean != null) {
                val intent = Intent(context, FreeClassActivity::class.java)
                intent.putExtra(FreeClassActivity.EXTRA_INFO, bean)
                context.startActivity(intent)
            }
        }

        // In the layout editor preview no request or cache read is made.
        if (!isInEditMode) {
            loadBean()
        }

        accountBroadcast = AccountBroadcast()
        accountBroadcast.onLogin { loadBean() }
        accountBroadcast.onLogout { loadBean() }

    }

    private fun loadBean() {
        val req = FreeLiveRequest().apply {
            onSuccess { json : String ,response, req ->
                if (response.isSuccess) {
                    req.saveToCache(json)
                    response.data?.let {
                        bindBean(it)
                    }
                } else {
                    ToastUtil.showToast(response.message)
                }
            }.onFailure {
                ToastUtil.showToast(it.message)
            }.withView(this@OpenLiveView)
                .executeGet()
        }

        // Errors while reading the cache are swallowed, so a missing or unreadable cache leaves
        // the views unchanged.
        try {
            req.readCache()?.data?.let {
                bindBean(it)
            }
        } catch (e: Exception) {}
    }

    private fun bindBean(bean: AppointmentInfo) {
        this.bean = bean
        ImageLoader.loadFromView(this, bean.lessonImage, findViewById(R.id.iv_image))
        findViewById<TextView>(R.id.tv_title).text = bean.lessonName
        ImageLoader.loadWithPlaceholder(this, bean.teacherImage, findViewById(R.id.iv_head), R.drawable.user_head_default)
        findViewById<TextView>(R.id.tv_teacherName).text = bean.teacherName
        findViewById<TextView>(R.id.tv_time).text = bean.beginTimeStr
        findViewById<TextView>(R.id.tv_num).text = bean.alreadyAppointmented
        findViewById<TextView>(R.id.tv_subscribe).text = bean.appointmentValue
        // The teacher row is hidden only when both the image and the name are empty; if either is
        // present, it stays visible.
        findViewById<LinearLayout>(R.id.v_teacher).visibility = if (bean.teacherImage.isEmpty() && bean.teacherName.isEmpty()) View.GONE else  View.VISIBLE
    }


    // Rebinds the view from the cached response once a bean has been shown
    fun reloadFromCache() {
        try {
            // Does nothing until a bean has been bound, and it only rereads the cache without
            // making a network request.
            bean?.let {
                val req = FreeLiveRequest()

                req.readCache()?.data?.let {
                    bindBean(it)
                }
            }

        } catch (e: Exception) {}

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration here is paired with unregister on detach, so the login and logout callbacks
        // fire only while the card is on screen.
        accountBroadcast.register(context)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        accountBroadcast.unregister(context)
    }
}
