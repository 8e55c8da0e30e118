/*
 * Plays a recorded lesson with VodSite and VODPlayer, adding a seek bar, a speed picker, chat
 * history and a portrait/landscape toggle. onCreate builds an InitParam from the intent extras and
 * the current user, checks the network and asks VodSite for the vod object. VodSite's onVodObject
 * callback then starts VODPlayer with olPlayListener and loads chat page 1. Player callbacks drive
 * the play/pause buttons and the seek bar, and they save progress in VodProgressStore under
 * lessonId. Errors from either listener lead to exitDialog, which closes the screen through
 * finishActivity, and onDestroy releases the player and site before reporting the study record.
 */
package com.talraro.huixue.japan.gensee.vod

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gensee.common.ServiceType
import com.gensee.entity.ChatMsg
import com.gensee.entity.DocInfo
import com.gensee.entity.InitParam
import com.gensee.entity.QAMsg
import com.gensee.entity.VodObject
import com.gensee.holder.chat.ExpressionResource
import com.gensee.media.GSOLPlayer
import com.gensee.media.PlaySpeed
import com.gensee.media.VODPlayer
import com.gensee.view.GSDocViewGx
import com.gensee.vod.VodSite
import com.talraro.huixue.japan.R
import app.api.lesson.RecordVideoRequest
import app.shared.main.core.data.record.StudyRecordReporter
import app.shared.main.core.player.vod.ChatListAdapter
import app.shared.main.core.player.vod.VodProgressStore
import network.util.NetworkUtils
import app.carousel.LoadingDialog
import app.ui.statusbar.StatusBarActivity
import app.user.UserInfo
import app.user.UserManager
import app.log.AppLogger
import app.util.ToastUtil

/**
 * Many lambdas here call finishActivity rather than finish, so a close from a dialog skips the
 * rotate-first behaviour of the overridden finish.
 */
class GenseeVodActivity : StatusBarActivity() {

    /**
     * This is null when the extra is absent, and a null then fails the emptiness check in
     * onCreate, which closes the screen.
     */
    private val number by lazy {
        intent.getStringExtra(NUMBER_EXTRA)
    }
    private val vodPwd by lazy {
        intent.getStringExtra(VOD_PWD_EXTRA)
    }
    private val title by lazy {
        intent.getStringExtra(TITLE_EXTRA)
    }
    /**
     * This defaults to 0 when the extra is missing, and it keys every VodProgressStore read and
     * write and the study report.
     */
    private val lessonId by lazy {
        intent.getIntExtra(LESSON_ID_EXTRA, 0)
    }
    /**
     * The site is created on first use, which is setVodListener in onCreate or a chat page
     * request.
     */
    private val vodSite by lazy {
        VodSite(this)
    }
    private val vodPlayer by lazy {
        VODPlayer()
    }
    /**
     * Each further chat page is requested with the current vodId, which holds "" until onVodObject
     * stores the real id.
     */
    private val chatAdapter = ChatListAdapter(object : ChatListAdapter.OnLoadMoreListener {
        override fun onLoadMore(page: Int) {
            vodSite.getChatHistory(vodId, page)
        }
    })

    /**
     * A LinkedHashMap keeps insertion order, so a dialog item index equals a position in this
     * list, and index 0 (normal speed) matches the default selectedSpeedIndex.
     */
    private val speedMap: LinkedHashMap<String, PlaySpeed> = linkedMapOf(
        "正常速度" to PlaySpeed.SPEED_NORMAL,
        "1.25倍" to PlaySpeed.SPEED_125,
        "1.50倍" to PlaySpeed.SPEED_150,
        "1.75倍" to PlaySpeed.SPEED_175,
        "2.00倍" to PlaySpeed.SPEED_200,
        "2.50倍" to PlaySpeed.SPEED_250,
        "3.00倍" to PlaySpeed.SPEED_300,
        "3.50倍" to PlaySpeed.SPEED_350,
        "4.00倍" to PlaySpeed.SPEED_400
    )

    /**
     * The dialog is built once, so selectedSpeedIndex is only read as the initial checked item;
     * later shows reuse the same dialog and the same captured checkedIndex.
     */
    private val speedDialog: AlertDialog by lazy {
        val speedNameArray = speedMap.keys.toTypedArray()
        // checkedIndex starts at -1, so pressing OK without tapping an item gives getOrNull a -1
        // index; the lookup returns null and the playback speed is left unchanged.
        var checkedIndex: Int = -1
        AlertDialog.Builder(this)
            .setTitle("播放速度")
            .setSingleChoiceItems(speedNameArray, selectedSpeedIndex,
                DialogInterface.OnClickListener { dialog: DialogInterface, which: Int -> checkedIndex = which })
            .setPositiveButton("确定",
                DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                    selectedSpeedIndex = checkedIndex
                    // speedName comes from the map's own keys, so when it is non-null the map
                    // lookup below finds a PlaySpeed.
                    val speedName: String? = speedNameArray.getOrNull(selectedSpeedIndex)
                    if (speedName != null) {
                        vodPlayer.setSpeed(speedMap[speedName], null)
                    }
                })
            .setNegativeButton("取消", null)
            .create()
    }
    /**
     * This is updated only when OK is pressed in speedDialog.
     */
    private var selectedSpeedIndex = 0
    /**
     * This is set in onVodObject and then used for chat paging through chatAdapter.
     */
    private var vodId: String? = ""

    /**
     * Callbacks that touch views or the player post their work with runOnUiThread.
     */
    private val vodListener = object : VodSite.OnVodListener {
        override fun onChatHistory(s: String?, chatMsgList: MutableList<ChatMsg>?, total: Int, hasMore: Boolean) {
            runOnUiThread {
                // A null list is dropped, and total and hasMore are passed on so the adapter can
                // decide whether to ask for more pages.
                chatMsgList?.let { chatAdapter.addChatHistory(it, total, hasMore) }
            }
        }

        override fun onVodDetail(vodObject: VodObject?) {
            AppLogger.d("vodObject", vodObject.toString())
            // A null object or subject leaves the title empty rather than failing.
            val subject = vodObject?.vodSubject ?: ""
            runOnUiThread {
                findViewById<TextView>(R.id.tv_title).text = subject
            }
        }

        // Known codes map to fixed messages and any other code becomes a generic message with the
        // number appended, so every VodSite error ends in the exit dialog.
        override fun onVodErr(code: Int) {
            runOnUiThread {
                setLoadingVisible(false)
                var errMsg = ""
                when(code) {
                    -100 -> errMsg = "domain不正确"
                    -101 -> errMsg = "超时"
                    -102 -> errMsg = "未知错误"
                    -103 -> errMsg = "站点不可用"
                    -104 -> errMsg = "无网络"
                    -105 -> errMsg = "数据过期"
                    -106 -> errMsg = "服务不正确"
                    -107 -> errMsg = "参数不正确"
                    -108 -> errMsg = "第三方认证失败"
                    14 -> errMsg = "点播初始化失败"
                    15 -> errMsg = "点播编号不存在或点播不存在"
                    16 -> errMsg = "点播密码错误"
                    17 -> errMsg = "帐号或帐号密码错误"
                    18 -> errMsg = "不支持移动设备"
                    -201 -> errMsg = "没有调用getVodObject"
                    else -> errMsg = "点播异常：$code"
                }
                exitDialog.setMessage(errMsg)
                // No dialog is shown on an activity that is already finishing, because its window
                // may be gone by then.
                if (!this@GenseeVodActivity.isFinishing) {
                    exitDialog.show()
                }
            }
        }

        // vodId is stored before playback starts so that later load-more calls page the right
        // chat; chat page 1 is requested right after play.
        override fun onVodObject(id: String?) {
            runOnUiThread {
                setLoadingVisible(false)
                vodId = id
                vodPlayer.play(id, olPlayListener, "", false)
                vodSite.getChatHistory(id, 1)
            }
        }

        override fun onQaHistory(s: String?, qaMsgList: MutableList<QAMsg>?, page: Int, lastPage: Boolean) {

        }

    }

    /**
     * These are player events. Most of them only log, and the rest update controls or save
     * progress.
     */
    private val olPlayListener = object : GSOLPlayer.OnOLPlayListener {
        override fun onAudioLevel(level: Int) {

        }

        // The spinner shows while the player buffers and is hidden again when buffering ends.
        override fun onCaching(start: Boolean) {
            runOnUiThread {
                findViewById<ProgressBar>(R.id.pb_loading).visibility =
                    if (start) View.VISIBLE else View.INVISIBLE
            }
            AppLogger.d("OnOLPlayListener", "onCaching")
        }

        override fun onChat(chatList: MutableList<ChatMsg>?) {
            AppLogger.d("OnOLPlayListener", "onChat")
        }

        override fun onChatCensor(type: String?, id: String?) {
            AppLogger.d("OnOLPlayListener", "onChatCensor")
        }

        override fun onDocInfo(docList: MutableList<DocInfo>?) {
            AppLogger.d("OnOLPlayListener", "onDocInfo")
        }

        // errType 5 counts as the end of playback: a toast is shown and the screen closes without
        // the dialog. Other codes go through the same exit-dialog path as VodSite errors.
        override fun onError(errType: Int) {
            runOnUiThread {
                if (errType == 5) {
                    ToastUtil.show("播放完毕")
                    finishActivity()
                } else {
                    var errMsg = ""
                    when(errType) {
                        1 -> errMsg = "播放失败"
                        2 -> errMsg = "暂停失败"
                        3 -> errMsg = "恢复失败"
                        4 -> errMsg = "停止失败"
                        5 -> errMsg = "seek失败"
                        7 -> errMsg = "初始化失败"
                        12 -> errMsg = "license(点播并发)人数满，请找相关人员扩充点播并发"
                        -201 -> errMsg = "没有调用getVodObject"
                        else -> errMsg = "播放异常：$errType"
                    }
                    exitDialog.setMessage(errMsg)
                    if (!this@GenseeVodActivity.isFinishing) {
                        exitDialog.show()
                    }
                }
            }
            AppLogger.d("OnOLPlayListener", "onError")
        }

        // On result 0 the seek bar's max becomes the duration, so later progress values and seeks
        // use the player's own units.
        override fun onInit(result: Int, haveVideo: Boolean, duration: Int, docList: MutableList<DocInfo>?) {
            runOnUiThread {
                if (result == 0) {
                    findViewById<ImageView>(R.id.btn_pause).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.btn_play).visibility = View.GONE
                    findViewById<SeekBar>(R.id.seekBar).max = duration

                    // The duration is saved before the saved position is read.
                    VodProgressStore.saveDuration(lessonId, duration)
                    // A saved position is restored only if it lies strictly between 0 and the
                    // duration. For example, with a duration of 600000 and a saved 600000 left by
                    // onPlayStop, there is no seek and the lesson starts from the beginning.
                    var startPosition = VodProgressStore.getPosition(lessonId)
                    if (startPosition > 0 && startPosition < duration) {
                        vodPlayer.seekTo(startPosition.toInt())
                    }
                } else {
                    // Init failures use their own code table, with a fallback message that
                    // includes the number.
                    var errMsg = ""
                    when(result) {
                        7 -> errMsg = "初始化失败"
                        12 -> errMsg = "并发不足，请找相关人员扩充点播并发"
                        10015 -> errMsg = "已下载点播的文件不完整"
                        else -> errMsg = "初始化错误：$result"
                    }
                    exitDialog.setMessage(errMsg)
                    if (!this@GenseeVodActivity.isFinishing) {
                        exitDialog.show()
                    }
                }
            }
            AppLogger.d("OnOLPlayListener", "onInit")
        }

        override fun onPageSize(pageIndex: Int, pageStep: Int, pageSize: Int) {
            AppLogger.d("OnOLPlayListener", "onPageSize")
        }

        override fun onPlayPause() {
            runOnUiThread {
                findViewById<ImageView>(R.id.btn_pause).visibility = View.GONE
                findViewById<ImageView>(R.id.btn_play).visibility = View.VISIBLE
            }
            AppLogger.d("OnOLPlayListener", "onPlayPause")
        }

        override fun onPlayResume() {
            runOnUiThread {
                findViewById<ImageView>(R.id.btn_pause).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.btn_play).visibility = View.GONE
            }
            AppLogger.d("OnOLPlayListener", "onPlayResume")
        }

        // Playback that stops while the activity is live saves the seek bar max as the position,
        // which marks the lesson as complete, and then closes the screen.
        override fun onPlayStop() {
            runOnUiThread {
                findViewById<ImageView>(R.id.btn_pause).visibility = View.GONE
                findViewById<ImageView>(R.id.btn_play).visibility = View.VISIBLE

                // A stop that arrives while the activity is finishing, such as one caused by
                // onDestroy's stop call, leaves the saved position unchanged.
                if (!this@GenseeVodActivity.isFinishing) {
                    VodProgressStore.savePosition(lessonId, findViewById<SeekBar>(R.id.seekBar).max)

                    ToastUtil.show("播放完毕")
                    finishActivity()
                }
            }
            AppLogger.d("OnOLPlayListener", "onPlayStop")
        }

        // Setting progress fires onProgressChanged, which refreshes both time labels, and each
        // tick also saves the position.
        override fun onPosition(position: Int) {
            runOnUiThread {
                findViewById<SeekBar>(R.id.seekBar).progress = position
                VodProgressStore.savePosition(lessonId, position)
            }
            AppLogger.d("OnOLPlayListener", "onPosition")
        }

        override fun onSeek(position: Int) {
            AppLogger.d("OnOLPlayListener", "onSeek")
        }

        override fun onVideoSize(width: Int, height: Int, videoViewIndex: Int) {
            AppLogger.d("OnOLPlayListener", "onVideoSize")
        }

        override fun onVideoStart() {
            AppLogger.d("OnOLPlayListener", "onVideoStart")
        }

    }

    /**
     * The player seeks only when a touch is released, not during dragging.
     */
    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            val max = seekBar?.max ?: 0
            // This runs for user drags and for progress set in code alike, and it only updates the
            // labels.
            findViewById<TextView>(R.id.tv_time).text = formatDuration(max.toLong())
            findViewById<TextView>(R.id.tv_currentTime).text = formatDuration(progress.toLong())
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {

        }

        // This also runs directly from the ten-step skip taps after they have set progress.
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            val max = seekBar?.max ?: 0
            val progress = seekBar?.progress ?: 0
            // Nothing happens until a duration is known (max > 0); the position is kept within
            // 0..max and is saved before the player seeks.
            if (progress >= 0 && max > 0) {
                val position = when {
                    progress < 0 -> 0
                    progress > max -> max
                    else -> progress
                }
                VodProgressStore.savePosition(lessonId, position)
                vodPlayer.seekTo(position)
            }
        }
    }

    /**
     * One dialog is shared by all error paths, and the message is set just before each show. The
     * button and cancelling both close the screen.
     */
    private val exitDialog by lazy {
        AlertDialog.Builder(this).setTitle("提示")
            .setPositiveButton("退出",
                DialogInterface.OnClickListener { dialog, which ->
                    finishActivity()
                })
            .setOnCancelListener {
                finishActivity()
            }
            .create()
    }

    /**
     * In a non-portrait orientation, back or btn_back rotates to portrait instead of closing, and
     * a second press in portrait closes the screen.
     */
    override fun finish() {
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // The fullscreen button's click handler flips requestedOrientation, which is what
            // turns this close into a rotation.
            findViewById<ImageView>(R.id.btn_docFullscreen).callOnClick()
        } else {
            super.finish()
        }
    }

    /**
     *
     * @param newConfig 切换configuration
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Portrait restores the title bar and chat list and leaves fullscreen, while landscape
        // hides them to give the document view the screen. v_top stays visible in both
        // orientations.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setFullscreen(false)
            findViewById<FrameLayout>(R.id.fl_title).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_chatList).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.v_top).visibility = View.VISIBLE
        } else {
            setFullscreen(true)
            findViewById<FrameLayout>(R.id.fl_title).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_chatList).visibility = View.GONE
            findViewById<LinearLayout>(R.id.v_top).visibility = View.VISIBLE
        }
    }

    /**
     *
     * @param savedInstanceState 上次保存的状态
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gensee_vod_activity)

        ExpressionResource.initExpressionResource(this)
        // The static site init runs before any VodSite instance is used below.
        VodSite.init(this, null)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }
        // The spinner stays hidden until onCaching reports buffering.
        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.btn_play).setOnClickListener {
            vodPlayer.resume()
        }
        findViewById<ImageView>(R.id.btn_pause).setOnClickListener {
            vodPlayer.pause()
        }
        // Portrait switches to sensor landscape, and any other requested orientation switches back
        // to portrait.
        findViewById<ImageView>(R.id.btn_docFullscreen).setOnClickListener {
            if(requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
        // A tap on the current time moves back 10000 units, which is ten seconds since
        // formatDuration treats values as milliseconds. For example, progress 25000 with max
        // 600000 becomes 15000, which is then saved and seeked. At progress 5000 the result -5000
        // fails the check, so nothing happens rather than a jump to 0.
        findViewById<TextView>(R.id.tv_currentTime).setOnClickListener {
            var seekBar = findViewById<SeekBar>(R.id.seekBar)
            val progress = seekBar?.progress ?: 0
            val max = seekBar?.max ?: 0
            val newProgress = progress - 10000
            if (progress > 0 && max > 0 && newProgress >= 0 && newProgress < max) {
                seekBar.progress = newProgress
                seekBarListener.onStopTrackingTouch(seekBar)
            }
        }
        // A tap on the total time moves forward 10000. For example, progress 595000 with max
        // 600000 gives 605000, which is not below max, so the tap is ignored. At progress 0 the
        // progress > 0 check also blocks it.
        findViewById<TextView>(R.id.tv_time).setOnClickListener {
            var seekBar = findViewById<SeekBar>(R.id.seekBar)
            val progress = seekBar?.progress ?: 0
            val max = seekBar?.max ?: 0
            val newProgress = progress + 10000
            if (progress > 0 && max > 0 && newProgress >= 0 && newProgress < max) {
                seekBar.progress = newProgress
                seekBarListener.onStopTrackingTouch(seekBar)
            }
        }
        findViewById<TextView>(R.id.btn_speed).setOnClickListener {
            speedDialog.show()
        }
        findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(seekBarListener)

        findViewById<RecyclerView>(R.id.rv_chatList).apply {
            layoutManager = LinearLayoutManager(this@GenseeVodActivity, LinearLayoutManager.VERTICAL, false)
            adapter = chatAdapter
        }

        // A user with no nickname, or no current user, leaves nickName null and fails the check
        // below.
        val userInfo: UserInfo? = UserManager.currentUser()  // 获得用户信息
        val param: InitParam = InitParam()
        // 连接的域名
        param.domain = "vodsite.example"
        //点播编号
        param.number = number
        //参会人昵称
        param.nickName = userInfo?.nickName
        //点播密码
        param.vodPwd = vodPwd
        //服务类型
        param.serviceType = ServiceType.TRAINING

        // Every string field must be non-empty and a service type set; otherwise a toast is shown
        // and the screen closes without any request.
        if (!TextUtils.isEmpty(param.domain)
            && !TextUtils.isEmpty(param.number)
            && !TextUtils.isEmpty(param.nickName)
            && !TextUtils.isEmpty(param.vodPwd)
            && param.serviceType != null
        ) {
            // The listener and document view are attached before any request, so the first
            // callbacks already have a target.
            vodSite.setVodListener(vodListener)
            vodPlayer.setGSDocViewGx(findViewById<GSDocViewGx>(R.id.gsDocViewGx))
            setLoadingVisible(true)

            // With no network, both the button and cancelling close the screen, and return skips
            // the request.
            if(!NetworkUtils.isNetworkAvailable(this)) {
                AlertDialog.Builder(this)
                    .setMessage("没有连接到网络")
                    .setPositiveButton("返回", DialogInterface.OnClickListener { dialog, which ->
                        this@GenseeVodActivity.finishActivity()
                    })
                    .setCancelable(true)
                    .setOnCancelListener {
                        this@GenseeVodActivity.finishActivity()
                    }
                    .show()
                return
            }
            // On Wi-Fi the vod object is requested at once; otherwise the user must confirm, and
            // "否" or cancelling closes the screen.
            if(NetworkUtils.isWifi(this)){
                vodSite.getVodObject(param)
            } else {
                AlertDialog.Builder(this)
                    .setMessage("当前没有连接WiFi，是否播放？")
                    .setPositiveButton(
                        "是"
                    ) { _, _ ->
                        vodSite.getVodObject(param)
                    }
                    .setNegativeButton(
                        "否"
                    ) { _, _ ->
                        this@GenseeVodActivity.finishActivity()
                    }
                    .setCancelable(true)
                    .setOnCancelListener {
                        this@GenseeVodActivity.finishActivity()
                    }
                    .show()
            }
        } else {
            ToastUtil.show("缺少参数")
            this.finish()
        }
    }

    /**
     * The player is stopped before it is released, the site is released after it, and the study
     * record for lessonId is reported last.
     */
    override fun onDestroy() {
        super.onDestroy()
        vodPlayer.stop()
        vodPlayer.release()
        VodSite.release()
        StudyRecordReporter.report(this, lessonId)
    }

    /**
     * Playback pauses whenever the screen leaves the foreground, and since onResume does not
     * resume it, the user presses play to continue.
     */
    override fun onPause() {
        super.onPause()
        vodPlayer.pause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     *
     * @param time int类型的时间
     */
    private fun formatTwoDigits(time: Int): String {
        // Values up to 9 get a leading zero: 7 gives "07", 42 stays "42" and 123 stays "123".
        var tmpStr = ""
        if (time <= 9) {
            tmpStr = "0"
        }
        tmpStr += time.toString()
        return tmpStr
    }

    /**
     *
     * @param ms 毫秒
     * @return 00:00:00
     */
    private fun formatDuration(ms: Long): String {
        // For example, 3725000 ms gives 3725 seconds, 62 minutes and 1 hour, so the result is
        // "01:02:05". Hours are not wrapped, so 100 hours prints as "100".
        val second: Int
        val min: Int
        val hour: Int
        second = (ms / 1000).toInt() // seconds
        min = second / 60 // minutes
        hour = min / 60 // hours
        return formatTwoDigits(hour) + ":" + formatTwoDigits(min % 60) + ":" + formatTwoDigits(second % 60)
    }

    // Closes the activity without the orientation check done in finish()
    private fun finishActivity() {
        super.finish()
    }

    companion object {

        /**
         * The extra keys are shared by start and by the lazy intent reads above.
         */
        private const val NUMBER_EXTRA = "intent_number"
        private const val VOD_PWD_EXTRA = "intent_vodPwd"
        private const val TITLE_EXTRA = "intent_title"
        private const val LESSON_ID_EXTRA = "intent_lessonId"

        /**
         * Activity开启方法
         *
         * @param context 上下文
         */
        fun openWithProgress(context: Context, lessonId: Int, title: String) {
            // A cancelable loading dialog is shown while RecordVideoRequest posts for lessonId.
            // Success dismisses it and opens the player with the returned number and vodPwd, a
            // null data field opens nothing, and failure only dismisses the dialog.
            LoadingDialog(context).also {
                it.setCanceledOnTouchOutside(false)
                it.setCancelable(true)
                it.show()
            }.also { dialog ->
                RecordVideoRequest(lessonId)
                    .onSuccess { _, result, _ ->
                        dialog.dismiss()
                        result.data?.let { start(context, it.number, it.vodPwd, title, lessonId) }
                    }
                    .onFailure { dialog.dismiss() }
                    .executePost()
            }
        }

        /**
         * The four extras written here are the ones the lazy properties read back.
         */
        fun start(context: Context, number: String, vodPwd: String, title: String, lessonId: Int) {
            context.startActivity(Intent(context, GenseeVodActivity::class.java).apply {
                putExtra(NUMBER_EXTRA, number)
                putExtra(VOD_PWD_EXTRA, vodPwd)
                putExtra(TITLE_EXTRA, title)
                putExtra(LESSON_ID_EXTRA, lessonId)
            })
        }

    }
}
