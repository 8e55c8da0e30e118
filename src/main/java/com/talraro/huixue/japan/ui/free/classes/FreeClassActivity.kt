/*
 * Shows a free class from the AppointmentInfo passed in the start intent: title, picture, teacher,
 * start time, description and the two appointment texts.
 */
package com.talraro.huixue.japan.ui.free.classes

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.appointment.bean.AppointmentInfo
import app.imageloader.ImageLoader
import app.ui.statusbar.StatusBarActivity
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.TitleBarView

/** 免费公开课: the free live lesson the home card shows, with its appointment. */
class FreeClassActivity : StatusBarActivity() {

    companion object {
        /**
         * Callers put a Serializable AppointmentInfo under this key.
         */
        const val EXTRA_INFO = "intent_info"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.free_class_activity)
        setDarkStatusBar(true)
        // A missing extra, or one of another type, ends the activity and returns from onCreate
        // before any view is filled.
        val info = intent.getSerializableExtra(EXTRA_INFO) as? AppointmentInfo ?: return finish()

        findViewById<TitleBarView>(R.id.titleBarView).setTitle(info.lessonName)
        ImageLoader.loadFromActivity(this, info.courseDetailImage, findViewById<ImageView>(R.id.iv_image))
        ImageLoader.loadFromActivity(this, info.teacherImage, findViewById<ImageView>(R.id.iv_head), R.drawable.user_head_default)
        findViewById<TextView>(R.id.tv_teacherName).text = info.teacherName
        findViewById<TextView>(R.id.tv_time).text = info.beginTimeStr
        findViewById<TextView>(R.id.tv_desc).text = info.description
        // Both appointment texts are shown as received, with no formatting.
        findViewById<TextView>(R.id.tv_num).text = info.alreadyAppointmented
        findViewById<TextView>(R.id.tv_subscribe).text = info.appointmentValue
    }
}
