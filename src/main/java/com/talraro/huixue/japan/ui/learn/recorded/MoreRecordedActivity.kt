/*
 * Shows a screen whose VodListView is filled from the banner item passed in the launching intent.
 * start puts the optional item into the intent as an extra, and onCreate reads it back and hands
 * it to showLearnData. showLearnData picks the loading path by the item's concrete type.
 */
package com.talraro.huixue.japan.ui.learn.recorded

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import app.banner.model.BannerItem
import app.banner.model.ImageBannerItem
import app.banner.model.VideoBannerItem
import app.ui.statusbar.StatusBarActivity
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.main.learn.item.vod.VodListView

class MoreRecordedActivity : StatusBarActivity() {

    companion object {
        private const val learnDataKey = "intent_learnData"

        fun start(context: Context, learnData: BannerItem? = null) {
            val intent = Intent(context, MoreRecordedActivity::class.java)
            intent.putExtra(learnDataKey, learnData)
            context.startActivity(intent)
        }
    }

    private var learnData: BannerItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_more_recorded)
        setDarkStatusBar(true)

        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }

        val vodListView = findViewById<VodListView>(R.id.vodListView)
        vodListView.isNestedScrollingEnabled = false

        // With no learnData given to start, the extra is null and the list is left unloaded; the
        // is check guards the cast from the serializable value.
        intent.getSerializableExtra(learnDataKey)?.let { data ->
            if (data is BannerItem) {
                showLearnData(data)
            }
        }
    }

    fun showLearnData(learnData: BannerItem) {
        // Image items pass their bean to the list and video items call loadVideo; any other
        // BannerItem subtype loads nothing.
        when (learnData) {
            is ImageBannerItem -> {
                val imageBean = learnData.bean
                findViewById<VodListView>(R.id.vodListView).loadImageBean(imageBean)
            }
            is VideoBannerItem -> {
                findViewById<VodListView>(R.id.vodListView).loadVideo()
            }
        }
    }
}
