package com.talraro.huixue.japan.gensee.live

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.ui.statusbar.StatusBarActivity
import app.user.UserManager
import com.gensee.common.ServiceType
import com.gensee.entity.InitParam
import com.gensee.player.OnPlayListener
import com.gensee.player.Player
import com.talraro.huixue.japan.R

/** A class's live lesson: joins the class's Gensee room with the login token fetched before. */
class GenseeLiveActivity : StatusBarActivity() {

    /**
     * One player per screen. It joins in onCreate and leaves in onDestroy.
     */
    private val player = Player()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gensee_live_activity)
        setDarkStatusBar(true)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }

        val param = InitParam().apply {
            domain = "vodsite.example"
            // Only start() sets these extras. If the screen is launched any other way, both are
            // null.
            number = intent.getStringExtra(GROUP_ID_EXTRA)
            liveId = intent.getStringExtra(LIVE_ID_EXTRA)
            nickName = UserManager.currentUser()?.nickName
            // This is the user's login token, which has to be fetched before this screen opens.
            k = UserManager.getToken()
            serviceType = ServiceType.TRAINING
        }
        setLoadingVisible(true)
        player.join(this, param, object : OnPlayListener {
            override fun onJoin(success: Boolean) {
                // The views are touched only on the UI thread, whichever thread delivers onJoin.
                runOnUiThread {
                    setLoadingVisible(false)
                    findViewById<TextView>(R.id.tv_state).setText(if (success) R.string.learn_live_joined else R.string.learn_live_join_failed)
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player leaves the room on destroy, whether or not the join succeeded.
        player.leave()
    }

    companion object {
        private const val GROUP_ID_EXTRA = "intent_groupId"
        private const val LIVE_ID_EXTRA = "intent_liveId"

        fun start(context: Context, groupId: String, liveId: String) {
            context.startActivity(Intent(context, GenseeLiveActivity::class.java).apply {
                putExtra(GROUP_ID_EXTRA, groupId)
                putExtra(LIVE_ID_EXTRA, liveId)
            })
        }
    }
}
