/*
 * Shows every circle category with the circles of the selected one and routes taps to login,
 * joining or the circle page. loadCircleTypes paints cached categories first, then always posts a
 * network request whose result replaces the cache and the view. Account and circle broadcasts
 * reload or redraw the lists, and they are registered only between onAttachedToWindow and
 * onDetachedFromWindow. tabType is read once in onCreate and passed to the first setData, then
 * reset to 0.
 */
package com.talraro.huixue.japan.ui.circle.all

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.api.request.CircleTypesRequest
import app.api.request.JoinCircleRequest
import app.circle.model.CircleBean
import app.util.ToastUtil
import app.ui.statusbar.StatusBarActivity
import app.user.UserManager
import app.circle.join.CircleJoinDialog
import app.network.circle.CircleBroadcast
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.broadcast.AccountBroadcast
import com.talraro.huixue.japan.ui.account.login.LoginActivity
import com.talraro.huixue.japan.ui.circle.manage.create.CreateCircleActivity
import com.talraro.huixue.japan.ui.circle.type.CircleBaseActivity
import kotlinx.android.synthetic.main.circle_all_circle_activity.*

/**
 * 全部圈子页
 */
class CircleAllActivity : StatusBarActivity() {

    // Each key is written by the start helpers below and read back in onCreate or in the
    // isOpenCircle lazy property.
    companion object {
        private const val isOpenCircleKey: String = "intent_isOpenCircle"
        private const val tabTypeKey: String = "intent_tabType"

        //isOpen 是否开放圈子，如果不开放圈子，那么跳过圈子详情页，只显示圈子列表
        fun startWithOpenCircle(activity: Activity, isOpen: Boolean) {
            val intent = Intent(activity, CircleAllActivity::class.java)
            intent.putExtra(isOpenCircleKey, isOpen)
            activity.startActivity(intent)
        }

        /**
         * The tab helpers set no open flag, so isOpenCircle falls back to the default true from
         * getBooleanExtra.
         */
        fun startWithTabDefault(context: Context) {
            val intent = Intent(context, CircleAllActivity::class.java)
            intent.putExtra(tabTypeKey, CircleBean.kinds.tabDefault)
            context.startActivity(intent)
        }

        fun startWithTabAlternate(context: Context) {
            val intent = Intent(context, CircleAllActivity::class.java)
            intent.putExtra(tabTypeKey, CircleBean.kinds.tabAlternate)
            context.startActivity(intent)
        }
    }

    //是否开放圈子
    private val isOpenCircle by lazy { intent.getBooleanExtra(isOpenCircleKey, true) }
    //自动进入的页面
    private var tabType: Int = 0

    //弹处理出框
    private val joinDialog by lazy { CircleJoinDialog(this) }

    //账号改变
    private val accountBroadcast = AccountBroadcast().apply {
        // Reloads categories through the same cache-then-network path as the first load.
        setOnAccountChanged {
            //账号改变
            loadCircleTypes();
        }
    }
    //圈子改变
    private val circleBroadcast = CircleBroadcast().apply {
        //是否关注
        setOnFollowChanged { circleId, isJoined ->
            rv_type.updateCircleFollow(circleId, isJoined)
            // The type view is updated for the one circle, then the whole circle list is redrawn;
            // the safe call skips the redraw while no adapter is set.
            rv_circle.let {
                it.adapter?.notifyDataSetChanged()
            }
        }
        setOnRefresh {
            //圈子刷新
            loadCircleTypes();
        }
        setOnReload {
            loadCircleTypes();
        }
    }

    // Receivers live only while the window is attached, and onDetachedFromWindow unregisters both.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        circleBroadcast.register(this)
        accountBroadcast.register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.circle_all_circle_activity)
        setDarkStatusBar(true)

        // Example: after startWithTabAlternate, a cache hit shows tabAlternate and resets tabType
        // to 0, so the network result that follows passes 0.
        tabType = intent.getIntExtra(tabTypeKey, 0)

        btn_back.setOnClickListener { finish() }
        // Selecting a category replaces the circle list with that category's circles.
        rv_type.setOnListener(object : CircleTypeView.OnTypeListener {
            override fun onTypeSelected(circleType: CircleTypesRequest.CircleType) {
                rv_circle.setData(circleType.circles)
            }
        })
        rv_circle.setOnListener(object : CircleListView.OnCircleListener {
            override fun onCircleClick(bean: CircleBean) {
                if (!checkLoggedIn()) return
                // Joined circles that are not of the normal kind go through the join flow again, which
                // opens the circle once the server lets the user in. Everything else is handled like
                // a tap on the join button.
                if (bean.isJoined && bean.kind != CircleBean.kinds.normal) {
                    if (bean.type == CircleBean.kinds.owned) {
                        joinDialog.joinCircle(bean.id) {
                            CircleBaseActivity.start(this@CircleAllActivity, bean.id, bean.name, bean.kind)
                        }
                    } else {
                        joinCircle(bean);
                    }
                } else {
                    onJoinClick(bean)
                }
            }

            override fun onJoinClick(circleBean: CircleBean) {
                // Only owned circles need a login here, because onJoinClick can also be reached
                // from the list's join button without going through onCircleClick.
                if (circleBean.type == CircleBean.kinds.owned && !checkLoggedIn()) return;
                // Calls back into onCircleClick. This does not loop because onCircleClick only
                // returns here when isJoined is false or the type is normal.
                if (circleBean.type == CircleBean.kinds.owned && circleBean.isJoined) {
                    onCircleClick(circleBean)
                } else if (isOpenCircle) {
                    CircleBaseActivity.start(this@CircleAllActivity, circleBean.id, circleBean.name, circleBean.type)
                }
            }
        })
        btn_createCircle.setOnClickListener {
            if (!checkLoggedIn()) return@setOnClickListener
            startActivity(Intent(this, CreateCircleActivity::class.java))
        }

        loadCircleTypes()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        circleBroadcast.unregister(this)
        accountBroadcast.unregister(this)
    }

    // Returns false after launching LoginActivity so callers stop there; it does not wait for the
    // login result.
    fun checkLoggedIn(): Boolean {
        return if (UserManager.isLoggedIn()) true else {
            startActivity(Intent(this, LoginActivity::class.java))
            false
        }
    }

    // The spinner appears only when the cache is empty or reading it throws. A cache hit fills the
    // view immediately, with no spinner.
    private fun loadCircleTypes() {
        val request = CircleTypesRequest()
        try {
            val baseData = request.readCache()
            if (baseData != null && baseData.data != null) {
                rv_type.setData(baseData.data!!, tabType)
                // Resetting here makes later reloads keep the default tab instead of jumping back
                // to the requested one.
                tabType = 0
            } else {
                setLoadingVisible(true)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            setLoadingVisible(true)
        }
        // The request is sent even after a cache hit, so fresh data overwrites the cached view.
        // Both callbacks hide the spinner first.
        request.onSuccess { json, baseData, baseRequest ->
            setLoadingVisible(false)
            if (baseData.success) {
                // Only successful responses are cached; a failed one leaves the previous cache and
                // view in place and shows the server message.
                baseRequest.saveToCache(json)
                baseData.data?.let {
                    rv_type.setData(it, tabType)
                    tabType = 0
                }
            } else {
                ToastUtil.showToast(baseData.message)
            }
        }.onFailure { ex ->
            setLoadingVisible(false)
            ToastUtil.showToast(ex.message)
        }.withActivity(this).executePost()
    }

    // Shows the spinner while the join request runs and hides it in both callbacks. On success it
    // broadcasts the joined state before opening the circle with its kind; on failure it only
    // shows a toast.
    private fun joinCircle(circle: CircleBean) {
        setLoadingVisible(true)
        JoinCircleRequest(circle.id).onSuccess { json, baseData, baseRequest ->
            setLoadingVisible(false)
            if (baseData.success) {
                CircleBroadcast.notifyJoined(this, circle.id, true)
                CircleBaseActivity.start(this, circle.id, circle.name, circle.kind)
            } else {
                ToastUtil.showToast(baseData.message)
            }
        }.onFailure { ex ->
            setLoadingVisible(false)
            ToastUtil.showToast(ex.message)
        }.withActivity(this).executePost()
    }

}
