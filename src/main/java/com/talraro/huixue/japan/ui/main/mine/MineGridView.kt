/*
 * Shows the account screen as a grid: a full-width user header, then four-column menu tiles that
 * each carry their own click action. The view owns the adapter and installs a span lookup so only
 * the header fills a whole row. It fills the list once at construction. An account broadcast,
 * registered only while the view is attached, rebinds the header and rechecks the teacher role on
 * login, logout or profile change; that check adds or removes a question-posting tile. Most tiles
 * send a logged-out user to the login screen, and the clean tile measures cached files off the
 * main thread before offering to delete them.
 */
package com.talraro.huixue.japan.ui.main.mine

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.urls.AppUrls
import app.data.request.StudentRequest
import app.imageloader.ImageLoader
import app.user.UserManager
import app.common.core.base.module.util.AppUtil
import app.share.core.ShareImage
import app.share.core.ShareUtil
import app.share.core.model.ShareData
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.broadcast.AccountBroadcast
import com.talraro.huixue.japan.cc.download.CCDownloadActivity
import com.talraro.huixue.japan.ui.AboutActivity
import com.talraro.huixue.japan.ui.FeedbackActivity
import com.talraro.huixue.japan.ui.SettingActivity
import com.talraro.huixue.japan.ui.account.info.UserInfoActivity
import com.talraro.huixue.japan.ui.account.login.LoginActivity
import com.talraro.huixue.japan.ui.circle.classes.question.send.SendQuestionActivity
import com.talraro.huixue.japan.ui.circle.main.CircleMainActivity
import com.talraro.huixue.japan.ui.circle.personal.PersonalActivity
import com.talraro.huixue.japan.ui.credit.RankActivity
import com.talraro.huixue.japan.ui.information.InformationActivity
import com.talraro.huixue.japan.ui.learn.attendance.AttendanceActivity
import com.talraro.huixue.japan.ui.learn.leave.LeaveActivity
import com.talraro.huixue.japan.ui.order.OrderListActivity
import com.talraro.huixue.japan.ui.qa.my.MyQAActivity
import com.talraro.huixue.japan.ui.spoken.home.SpokenHomeActivity
import java.io.File

class MineGridView(
    context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private val mineGridAdapter = MineGridAdapter()
    private val accountBroadcast: AccountBroadcast

    init {
        val gridLayoutManager = GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
        // Decides column width per position from the adapter's view type, so it depends on
        // getItemViewType returning layout ids.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val viewType = mineGridAdapter.getItemViewType(position)
                // The header takes all 4 spans and sits alone on its row; every other tile takes
                // 1, so four tiles share a row.
                return if (viewType == mineGridAdapter.layout_top) gridLayoutManager.spanCount else 1
            }
        }
        layoutManager = gridLayoutManager
        adapter = mineGridAdapter
        // The full list must exist before refreshTeacherState runs, because teacher mode inserts
        // its tile at a fixed index in this list.
        mineGridAdapter.rebuildItems()

        // Skipped in the layout preview, where the user store and network request are not usable.
        if (!isInEditMode) {
            refreshTeacherState()
        }

        // Built here but not yet listening; registration happens in onAttachedToWindow and is
        // undone in onDetachedFromWindow.
        val broadcast = AccountBroadcast()

        broadcast.onLogin {
            // Each account event does the same two things: rebind the header in place and
            // recompute whether the teacher tile belongs in the list.
            mineGridAdapter.refreshTopItem()
            refreshTeacherState()
        }

        broadcast.onLogout {
            mineGridAdapter.refreshTopItem()
            refreshTeacherState()
        }

        broadcast.onAccountUpdate {
            mineGridAdapter.refreshTopItem()
            refreshTeacherState()
        }

        accountBroadcast = broadcast
    }

    inner class MineGridAdapter : RecyclerView.Adapter<MineGridAdapter.BaseViewHolder>() {

        /**
         * Layout resource ids double as view types, so onCreateViewHolder can inflate the type
         * value directly.
         */
        val layout_top = R.layout.main_mine_fragment_grid_top
        val layout_item = R.layout.main_mine_fragment_grid_item

        /**
         * Display order of the grid; index 0 is always topItem after rebuildItems, and positions
         * shift by one while the teacher tile is present.
         */
        private val data = ArrayList<Item>()
        private val topItem = TopItem()
        private val myHome = MenuItem(R.drawable.ic_main_mine_my_home, context.getString(R.string.main_mine_btn_my_home),
            // 我的主页
            View.OnClickListener {
                // Login-gated tiles follow this pattern: ensureLoggedIn opens the login screen and
                // returns false, and the listener stops there.
                if (!ensureLoggedIn()) return@OnClickListener
                PersonalActivity.start(context)
            })
        private val credit =
            MenuItem(R.drawable.ic_main_mine_credit, context.getString(R.string.main_mine_btn_credit), View.OnClickListener {
                if (!ensureLoggedIn()) return@OnClickListener
                CircleMainActivity.start(context)
            })
        private val rank =
            MenuItem(R.drawable.ic_main_mine_rank, context.getString(R.string.main_mine_btn_rank), View.OnClickListener {
                RankActivity.launch(context)
            })
        /**
         * Not placed by rebuildItems; it appears only when setTeacherMode(true) inserts it.
         */
        private val sendQuestion = MenuItem(R.drawable.ic_main_mine_send_question,
            context.getString(R.string.main_mine_btn_send_question), // 发布问题
            View.OnClickListener {
                if (!ensureLoggedIn()) return@OnClickListener
                val intent = Intent(context, SendQuestionActivity::class.java)
                context.startActivity(intent)
            })
        private val qa =
            MenuItem(R.drawable.ic_main_mine_qa, context.getString(R.string.main_mine_btn_qa), View.OnClickListener {
                if (!ensureLoggedIn()) return@OnClickListener
                val intent = Intent(context, MyQAActivity::class.java)
                context.startActivity(intent)
            })
        private val information =
            MenuItem(R.drawable.ic_main_mine_information, context.getString(R.string.main_mine_btn_information),
                View.OnClickListener {
                    if (!ensureLoggedIn()) return@OnClickListener
                    context?.run {
                        InformationActivity.launch(this, AppUrls.myNewsUrl())
                    }
                })
        private val leave =
            MenuItem(R.drawable.ic_main_mine_leave, context.getString(R.string.main_mine_btn_leave), View.OnClickListener {
                if (!ensureLoggedIn()) return@OnClickListener
                LeaveActivity.start(context)
            })
        private val attendance = MenuItem(
            R.drawable.ic_main_mine_attendance,
            context.getString(R.string.main_mine_btn_attendance),
            View.OnClickListener {
                if (!ensureLoggedIn()) return@OnClickListener
                AttendanceActivity.start(context)
            }
        )
        private val download = MenuItem(R.drawable.ic_main_mine_download,
            context.getString(R.string.main_mine_btn_download),
            // 下载中心
            View.OnClickListener {
                val intent = Intent(context, CCDownloadActivity::class.java)
                context.startActivity(intent)
            })

        private val order = MenuItem(R.drawable.ic_main_mine_order,
            context.getString(R.string.main_mine_btn_order),
            // 我的订单
            View.OnClickListener {
                if (!ensureLoggedIn()) return@OnClickListener
                val intent = Intent(context, OrderListActivity::class.java)
                context.startActivity(intent)
            })

        private val setting =
            MenuItem(R.drawable.ic_main_mine_setting, context.getString(R.string.main_mine_btn_setting), View.OnClickListener {
                val intent = Intent(context, SettingActivity::class.java)
                context.startActivity(intent)
            })

        private val share =
            MenuItem(R.drawable.ic_main_mine_share, context.getString(R.string.main_mine_btn_share), View.OnClickListener {
                // The share image is decoded from resources on each tap rather than held in a
                // field.
                ShareUtil.share(context, ShareData(AppUrls.promotionUrl(), "樱花课堂",
                    "为您提供更有效、更全面、更专业的日语课程辅导!",
                    ShareImage(BitmapFactory.decodeResource(resources, R.drawable.huixue))))
            })

        private val feedback = MenuItem(R.drawable.ic_main_mine_feedback,
            context.getString(R.string.main_mine_btn_feedback),
            // 意见反馈
            View.OnClickListener {
                val intent = Intent(context, FeedbackActivity::class.java)
                context.startActivity(intent)
            })

        private val about =
            MenuItem(R.drawable.ic_main_mine_about, context.getString(R.string.main_mine_btn_about), View.OnClickListener {
                val intent = Intent(context, AboutActivity::class.java)
                context.startActivity(intent)
            })

        private val word = MenuItem(R.drawable.ic_main_home_word,
            context.getString(R.string.main_mine_btn_word),
            View.OnClickListener {
                // When the word app is installed openWordApp opens it by package name; otherwise
                // the share page is opened instead.
                if (AppUtil.isInstalled(context, "com.zalrano.word")) {
                    openWordApp()
                } else {
                    openShareUrl()
                }
            })

        private val spoken = MenuItem(R.drawable.ic_main_home_spoken,
            context.getString(R.string.main_mine_btn_spoken),
            View.OnClickListener {
                // Same gate as ensureLoggedIn, written inline: logged-out users get the login
                // screen instead of the spoken page.
                if (UserManager.isLoggedIn()) {
                    context.startActivity(
                        Intent(context, SpokenHomeActivity::class.java)
                    )
                } else {
                    context.startActivity(Intent(context, LoginActivity::class.java))
                }
            })


        private val clean =
            MenuItem(R.drawable.ic_main_mine_clean, context.getString(R.string.main_mine_btn_clean), View.OnClickListener {
                clearCacheInBackground()
            })
        /**
         * Built on first use from the context's directories; the external cache is skipped when
         * the platform reports none, and the named folders under filesDir are listed whether or
         * not they exist, since size and delete both tolerate missing files.
         */
        private val cacheFileList: ArrayList<File> by lazy {
            val list = ArrayList<File>()
            list.add(context.cacheDir)
            val externalCacheDir = context.externalCacheDir
            if (externalCacheDir != null) list.add(externalCacheDir)
            list.add(File(context.filesDir, "AudioRecordUtil"))
            list.add(File(context.filesDir, "RecordDefaultPath"))
            list.add(File(context.filesDir, "SoundCache"))
            list.add(File(context.filesDir, "SignInShareFile"))
            list.add(File(context.filesDir, "ImageCompress"))
            list.add(File(context.filesDir, "RecordSpokenPath"))
            list.add(File(context.filesDir, "CCVideoFrame"))
            list
        }

        /** 缓存对话框 单例 */
        private val cacheDialog: AlertDialog by lazy {
            // Created once and reused on every tap; the positive button gets a no-op here, and the
            // real delete action is attached after show.
            AlertDialog.Builder(context).setTitle("清除缓存").setMessage("是否清除缓存？")
                .setPositiveButton("清除", DialogInterface.OnClickListener { _, _ -> })
                .setNegativeButton("取消", null).create()
        }

        inner class MenuItem(val image: Int, val name: String, val onClickListener: View.OnClickListener) : Item()

        /**
         * Returns true when a user is logged in; otherwise starts the login screen and returns
         * false so the caller aborts.
         */
        private fun ensureLoggedIn(): Boolean {
            if (UserManager.isLoggedIn()) return true
            context.startActivity(Intent(context, LoginActivity::class.java))
            return false
        }

        inner class TopItem : Item()

        open inner class Item

        /**
         * Measures cache size on a worker thread, then returns to the UI thread; with nothing
         * cached (size 0) no dialog appears.
         */
        private fun clearCacheInBackground() {
            // 后台计算缓存大小，有缓存时弹出确认对话框
            val list = cacheFileList
            Thread {
                val size = calcTotalSize(list)
                // View.post hands the result to the UI thread, which is required before touching
                // the dialog.
                post {
                    if (size > 0) {
                        cacheDialog.show()
                        // getButton only yields the button once the dialog is shown; setting a
                        // listener directly on it replaces the automatic dismiss, so dismiss is
                        // called by hand before deleting.
                        cacheDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                            cacheDialog.dismiss()
                            deleteFiles(list)
                        }
                    }
                }
            }.start()
        }

        /** 后台线程删除缓存文件 */
        private fun deleteFiles(fileList: ArrayList<File>) {
            // Deletion runs on its own thread so large caches do not block the UI.
            Thread {
                for (file in fileList) {
                    // Each top-level entry is isolated, so an exception on one directory does not
                    // stop the rest from being deleted.
                    try {
                        deleteRecursively(file)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                post { }
            }.start()
        }

        /**
         * 删除目录及目录中的所有文件
         * @param file 文件
         */
        private fun deleteRecursively(file: File) {
            // Children go first because a directory can only be removed once empty; a null listing
            // is treated as no children.
            if (file.isDirectory) for (name in file.list() ?: emptyArray()) {
                deleteRecursively(File(file, name))
            }
            // The boolean result of delete is ignored, so an undeletable file is left in place
            // silently.
            file.delete()
        }

        /** 计算文件大小 */
        private fun calcFileSize(file: File): Long {
            // A missing path counts as 0 bytes; directories are summed recursively, e.g. a folder
            // holding files of 100 and 50 bytes gives 150.
            if (!file.exists()) return 0
            return if (file.isDirectory) {
                (file.listFiles() ?: emptyArray()).sumOf { it ->
                    calcFileSize(it)
                }
            } else {
                file.length()
            }
        }

        /** 计算文件总大小  */
        private fun calcTotalSize(files: List<File>): Long {
            // Total of every listed root, each measured with calcFileSize.
            return files.sumOf { calcFileSize(it) }
        }

        /**
         * Resets the list to the header plus 16 tiles in display order, i.e. four full rows of
         * four; any teacher tile is dropped by the clear.
         */
        fun rebuildItems() {
            data.clear()
            data.add(topItem)
            data.add(myHome)
            data.add(credit)
            data.add(rank)
            data.add(qa)
            data.add(information)
            data.add(leave)
            data.add(attendance)
            data.add(download)
            data.add(order)
            data.add(setting)
            data.add(share)
            data.add(feedback)
            data.add(word)
            data.add(spoken)
            data.add(clean)
            data.add(about)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            // viewType is a layout id from getItemViewType, so it is inflated as is and only the
            // holder class is chosen by matching it.
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            val holder: BaseViewHolder = when (viewType) {
                layout_top -> UserViewHolder(view)
                layout_item -> ItemViewHolder(view)
                else -> BaseViewHolder(view)
            }
            return holder
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            holder.bind(position)
        }

        /**
         * Idempotent: adds only if absent and removes only if present, so repeated calls with the
         * same flag change nothing.
         */
        fun setTeacherMode(isTeacher: Boolean) {
            val index = data.indexOf(sendQuestion)
            if (isTeacher) {
                if (index == -1) {
                    // Index 4 follows topItem, myHome, credit and rank, putting the teacher tile
                    // just before qa.
                    data.add(4, sendQuestion)
                    notifyDataSetChanged()
                }
            } else {
                if (index != -1) {
                    data.removeAt(index)
                    notifyDataSetChanged()
                }
            }
        }

        /**
         * Maps item class to layout id; TopItem gets the full-width header layout and every
         * MenuItem the tile layout.
         */
        override fun getItemViewType(position: Int): Int {
            val item = data[position]
            return when (item) {
                is TopItem -> layout_top
                is MenuItem -> layout_item
                else -> super.getItemViewType(position)
            }
        }

        /**
         * Rebinds the header row in place; the item stays in the list, and nothing happens if it
         * is absent.
         */
        fun refreshTopItem() {
            // Looked up by identity each time because the header's index could differ if items are
            // inserted ahead of it.
            val index = data.indexOf(topItem)
            if (index != -1) {
                notifyItemChanged(index)
            }
        }

        open inner class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            open fun bind(position: Int) {

            }
        }

        inner class UserViewHolder(itemView: View) : BaseViewHolder(itemView) {

            /**
             * Views are looked up once per holder and reused across binds.
             */
            private val iv_head = itemView.findViewById<ImageView>(R.id.iv_head)
            private val tv_nickname = itemView.findViewById<TextView>(R.id.tv_nickname)
            private val tv_motto = itemView.findViewById<TextView>(R.id.tv_motto)

            init {
                // The header opens the profile editor when logged in and the login screen
                // otherwise.
                itemView.setOnClickListener {
                    if (UserManager.isLoggedIn()) {
                        context.startActivity(Intent(context, UserInfoActivity::class.java))
                    } else {
                        context.startActivity(Intent(context, LoginActivity::class.java))
                    }
                }
            }

            override fun bind(position: Int) {
                super.bind(position)
                // Reads the current user at bind time, so refreshTopItem is enough to show account
                // changes.
                val userInfo = UserManager.getUserInfo()
                if (userInfo != null) {
                    ImageLoader.loadFromView(
                        itemView, AppUrls.toImageUrl(userInfo.avatar), iv_head, R.drawable.avator_default
                    )
                    tv_nickname.text = userInfo.nickname
                    tv_motto.text = userInfo.motto
                    // A motto of only spaces counts as empty and hides the line.
                    tv_motto.visibility = if (userInfo.motto.trim().isNotEmpty()) View.VISIBLE else View.GONE
                } else {
                    // Logged-out state shows the default avatar and the two login prompt strings.
                    iv_head.setImageResource(R.drawable.avator_default)
                    tv_nickname.setText(R.string.main_mine_login_1)
                    tv_motto.setText(R.string.main_mine_login_2)
                }
            }
        }

        inner class ItemViewHolder(itemView: View) : BaseViewHolder(itemView) {

            private val iv_image = itemView.findViewById<ImageView>(R.id.iv_image)
            private val tv_name = itemView.findViewById<TextView>(R.id.tv_name)

            init {
                itemView.setOnClickListener {
                    // Position is read at click time, not captured at bind, because inserting or
                    // removing the teacher tile shifts later items; NO_POSITION during a pending
                    // layout is ignored.
                    val position = adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        val item = data[position]
                        (item as MenuItem).onClickListener.onClick(itemView)
                    }
                }
            }

            override fun bind(position: Int) {
                // Same cast as the click handler; this holder is only ever bound to MenuItem
                // positions.
                val item = data[position]
                item as MenuItem
                iv_image.setImageResource(item.image)
                tv_name.text = item.name
            }
        }

        /** 打开单词应用 */
        private fun openWordApp() {
            // If launching the installed app throws, the share page is opened as a fallback.
            try {
                context?.run {
                    AppUtil.openApp(this, "com.zalrano.word")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                openShareUrl()
            }
        }

        /** 打开分享页面 */
        private fun openShareUrl() {
            // Failures to open the page are only logged; the tap then does nothing visible.
            try {
                context?.run {
                    AppUtil.openUrl(this, "http://www.sakura-class.example/public/share/share.html")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering per attach and unregistering per detach keeps account events from reaching a
        // view that is off screen.
        accountBroadcast.register(context)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        accountBroadcast.unregister(context)
    }

    /** 刷新老师的状态 */
    private fun refreshTeacherState() {
        // Starts from the non-teacher layout, then re-adds the tile only if the asynchronous role
        // request succeeds; logged-out users never trigger the request.
        mineGridAdapter.setTeacherMode(false)
        if (UserManager.isLoggedIn()) {
            // 网络请求的
            StudentRequest().onSuccess { _, result, _ ->
                run {
                    if (result.isSuccess && result.data != null) {
                        val roleId = result.data
                        // Only a successful response whose role equals StudentRequest.teacher
                        // enables teacher mode; any other role or a failed request leaves the tile
                        // removed.
                        if (roleId != null && roleId == StudentRequest.teacher) {
                            mineGridAdapter.setTeacherMode(true)
                        }
                    }
                }
            }.executePost()
        }
    }

}
