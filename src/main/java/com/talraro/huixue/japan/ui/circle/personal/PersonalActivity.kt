/*
 * Shows a user's profile page: a collapsing header with avatar, name, intro, background image and
 * sign-in and hot counts, above a two-page pager holding a PostFragment and a DetailFragment.
 * onCreate resolves userId from the launch intent, falling back to the logged-in user, passes it
 * to both fragments once the pager has run, and then calls loadUserInfo. loadUserInfo binds any
 * cached profile at once and binds again when the network reply arrives. On the viewer's own page,
 * tapping the background opens ImagePicker at 16:9, the chosen file goes to uploadImage, and a
 * successful upload reloads the profile. Picked images only arrive because onActivityResult
 * forwards results to the picker.
 */
package com.talraro.huixue.japan.ui.circle.personal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.account.login.LoginActivity
import com.talraro.huixue.japan.ui.circle.classes.sign.record.SignInRecordActivity
import com.talraro.huixue.japan.ui.circle.image.browse.ImageBrowseActivity
import com.talraro.huixue.japan.ui.circle.personal.post.hot.PostHotActivity
import app.circle.model.StudentInfoBean
import app.imageloader.ImageLoader
import app.carousel.FragmentListAdapter
import app.urls.AppUrls
import app.api.request.StudentInfoRequest
import app.api.request.BackgroundUpdateRequest
import app.shared.main.core.module.circle.personal.page.post.PostFragment
import app.photo.ImagePicker
import app.ui.statusbar.StatusBarActivity
import app.ui.statusbar.BaseFragment
import app.user.UserManager
import app.shared.main.core.common.color.ArgbUtil
import app.util.ToastUtil
import app.shared.main.core.module.circle.personal.page.detail.DetailFragment
import kotlinx.android.synthetic.main.circle_personal_activity.*
import java.io.File
import kotlin.math.abs

class PersonalActivity : StatusBarActivity() {
    /**
     * Lazy, so the same instances are both given to the pager adapter and later handed the user
     * id.
     */
    private val postFragment by lazy {
        PostFragment()
    }

    private val detailFragment by lazy {
        DetailFragment()
    }

    /**
     * Stays 0 until onCreate reads the intent extra, which happens before loadUserInfo first runs.
     */
    private var userId = 0

    private val imagePicker by lazy {
        ImagePicker(this) {
            uploadImage(it)
        }
    }

    private fun loadUserInfo() {
        val request = StudentInfoRequest(userId)
        // 先显示缓存数据
        try {
            // A failing cache read is caught so the network request below still goes out; with no
            // cached data the null chain skips binding.
            request.readCache()?.data?.also { bindUserInfo(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        request.onSuccess { json, data, baseApi ->
            if (data.isSuccess) {
                // The cache is only overwritten by successful responses, so an error reply never
                // replaces good cached data.
                baseApi.saveCache(json)
                data.data?.also { bindUserInfo(it) }
            } else {
                ToastUtil.show(data.msg)
            }
        }.onFailure { it.printStackTrace() }.withActivity(this).executePost()
    }

    private fun initTopLayout() {
        applyStatusBarPadding(fl_top)
    }

    /**
     * 绑定用户信息
     */
    private fun bindUserInfo(userInfo: StudentInfoBean) {
        // Logged out gives 0, so a page opened with no id and no user also counts as the viewer's
        // own and is titled "我".
        val currentUserId = UserManager.currentUser()?.id ?: 0
        val name = userInfo.name
        val headUrl = AppUrls.toImageUrl(userInfo.headUrl)

        val userName = if (userId == currentUserId) "我" else name
        titleBarView.title = "$userName" + "的主页"

        ImageLoader.loadFromFragmentActivity(this, headUrl, iv_head, R.drawable.user_head_default)
        tv_name.text = name

        tv_desc.visibility = if (userInfo.desc.isNotEmpty()) View.VISIBLE else View.GONE
        tv_desc.text = "简介：${userInfo.desc}"

        // Unlike the avatar, the background URL is passed as received, without going through
        // AppUrls.toImageUrl.
        ImageLoader.loadFromFragmentActivity(this, userInfo.backgroundUrl, iv_background_top, R.drawable.circle_personal_top_image_default)

        iv_head.setOnClickListener { ImageBrowseActivity.startWithPath(this, headUrl) }
        // This method can run twice per load (cache, then network), so the else branch clears the
        // background click for other users' pages.
        if (userId == currentUserId) {
            iv_background_top.setOnClickListener { imagePicker.showPickerWithRatio(16, 9) }

            titleBarView.setOnClickListener { iv_background_top.callOnClick() }
        } else {
            iv_background_top.setOnClickListener(null)
        }

        tv_clockNum.text = userInfo.clockNum.toString()
        tv_hotNum.text = userInfo.hotNum.toString()
    }

    private fun uploadImage(file: File) {
        // The loading state is cleared on both success and failure.
        setLoadingVisible(true)
        BackgroundUpdateRequest(file).onSuccess { _, data, _ ->
            setLoadingVisible(false)
            if (data.isSuccess) {
                loadUserInfo()
            } else {
                ToastUtil.show(data.msg)
            }
        }.onFailure { setLoadingVisible(false);ToastUtil.show(it.message) }.executePost()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets the picker handle the result of the chooser it started.
        imagePicker.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.circle_personal_activity)
        initTopLayout()

        btn_post.setOnClickListener {
            viewPager.setCurrentItem(0, true)
        }
        btn_detail.setOnClickListener {
            viewPager.setCurrentItem(1, true)
        }

        val fragments = arrayListOf<BaseFragment>(postFragment, detailFragment)
        // A limit equal to the page count keeps both fragments alive when switching tabs.
        viewPager.offscreenPageLimit = fragments.size
        viewPager.adapter = FragmentListAdapter(supportFragmentManager, fragments)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Example: ll_tab 600 px with 2 tabs gives width 300; at position 0, offset 0.5
                // and an indicator 100 px wide, x = 0 + 150 + 100 = 250.
                val width = ll_tab.width / ll_tab.childCount
                val x = width * position + width * positionOffset + (width - indicate.width) / 2

                indicate.translationX = x
            }

            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> tv_indicate.text = "动态"
                    1 -> tv_indicate.text = "主页"
                }
            }
        })
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // Runs from 0 when fully expanded to 1 when collapsed; with a 500 px layout, a 100
                // px toolbar and offset -200, percent is 0.5.
                val percent = (abs(verticalOffset).toFloat()) / (collapsingToolbarLayout.height - toolbar.height)
                // Blends title and back-button colour from white toward dark grey as the header
                // collapses.
                val color = ArgbUtil.evaluate(percent, 0xFFFFFFFF.toInt(), 0xFF333333.toInt())
                titleBarView.leftButton.setColorFilter(color)
                titleBarView.titleColor = color

                // At 0.5 and above the header is mostly collapsed, so dark status bar icons are
                // used.
                setDarkStatusBar(percent >= 0.5f)
                // Posted so the shade's visibility and alpha are applied on the view's next
                // message-queue pass.
                shadeTop.post {
                    shadeTop.visibility = View.VISIBLE
                    shadeTop.alpha = percent
                }
            }
        })

        btn_clock.setOnClickListener {
            if (UserManager.isLogin()) {
                startActivity(Intent(this, SignInRecordActivity::class.java))
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }

        btn_hot.setOnClickListener {
            PostHotActivity.start(this, userId)
        }

        // A missing intent or an id of 0 falls back to the logged-in user.
        userId = intent?.getIntExtra(intent_stuId, 0) ?: 0
        if (userId == 0) {
            userId = UserManager.currentUser()?.id ?: 0
        }

        viewPager.setCurrentItem(0, true)
        // Posted so the ids are set after the pager has processed its adapter.
        viewPager.post {
            postFragment.setUserId(userId)
            detailFragment.setUserId(userId)
        }

        appBarLayout.setExpanded(true, true)
        loadUserInfo()
    }

    companion object {
        private val intent_stuId = "intent_stuId"
        /**
         * Omitting stuId sends 0, which onCreate turns into the logged-in user's own page.
         */
        fun start(context:Context, stuId:Int = 0) {
            val intent = Intent(context, PersonalActivity::class.java)
            intent.putExtra(intent_stuId, stuId)
            context.startActivity(intent)
        }
    }

}
