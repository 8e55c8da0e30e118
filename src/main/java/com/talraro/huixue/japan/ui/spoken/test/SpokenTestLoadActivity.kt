/*
 * Shows a loading screen of pulsing circles while it fetches the test question list for one book
 * unit. When the list arrives and is not empty, it opens SpokenTestActivity with it and closes
 * itself. The animations run as a self-repeating chain. The shared isStop flag, set in onDestroy,
 * ends that chain. Every error or empty result shows a toast and closes the screen, and the back
 * button is held back throughout.
 */
package com.talraro.huixue.japan.ui.spoken.test

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation
import app.learn.request.UnitListRequest
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import com.talraro.huixue.japan.R

class SpokenTestLoadActivity : StatusBarActivity() {
    /**
     * Read in each animation's end callback. Once it is true, no further scale animation is
     * started.
     */
    private var isStop: Boolean = false

    /**
     * Both ids default to -1 when the extra is missing and are sent to the request as strings, so
     * a missing id becomes "-1".
     */
    private val bookId: Int by lazy {
        intent.getIntExtra(BOOK_ID_KEY, -1)
    }

    private val unitId: Int by lazy {
        intent.getIntExtra(UNIT_ID_KEY, -1)
    }

    /**
     * A missing extra becomes an empty string, which is passed unchanged to SpokenTestActivity.
     */
    private val picture by lazy {
        intent.getStringExtra(PICTURE_KEY) ?: ""
    }

    /**
     * 圆圈动画
     */
    private fun animateCircles() {
        // Circles 1, 3 and 5 start by shrinking and 2, 4 and 6 by growing, so neighbouring circles
        // pulse in opposite phase.
        val circle1 = findViewById<View>(R.id.circle1)
        animateCircle(circle1, true)

        val circle2 = findViewById<View>(R.id.circle2)
        animateCircle(circle2, false)

        val circle3 = findViewById<View>(R.id.circle3)
        animateCircle(circle3, true)
        val circle4 = findViewById<View>(R.id.circle4)
        animateCircle(circle4, false)
        val circle5 = findViewById<View>(R.id.circle5)
        animateCircle(circle5, true)
        val circle6 = findViewById<View>(R.id.circle6)
        animateCircle(circle6, false)
    }

    /**
     * 单圈动画
     */
    private fun animateCircle(view: View, isScaleDown: Boolean) {
        // Each call builds a fresh 500 ms animation. A shrinking pass goes 1.0 to 0.6 and the next
        // pass grows 0.6 to 1.0, so the scale stays continuous.
        val anim: ScaleAnimation
        if (isScaleDown) {
            // Pivots at 0.5f relative to the view itself, so the circle scales around
            // its own centre.
            anim = ScaleAnimation(1.0f, 0.6f, 1.0f, 0.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            anim.interpolator = DecelerateInterpolator()
        } else {
            anim = ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            anim.interpolator = AccelerateInterpolator()
        }
        anim.duration = 500
        // Keeps the view at its end scale until the next animation, which starts from that same
        // scale, takes over.
        anim.fillAfter = true
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // keep alternating the scale until the screen is stopped
                if (!isStop) {
                    // Flipping the direction on each end gives an endless in-out pulse without
                    // using a repeat count.
                    animateCircle(view, !isScaleDown)
                }
            }

        })
        view.startAnimation(anim)
    }

    private fun stopLoading() {
        // Only blocks the next cycle. An animation already running still plays out its 500 ms.
        isStop = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentStatusBar()
        setDarkStatusBar(true)
        setContentView(R.layout.spoken_test_load_activity)
        // Started before the request so the circles move while the network call is in flight.
        animateCircles()
        //请求接口
        loadPaper(this, bookId, unitId, picture)
    }

    private fun loadPaper(activity: Activity, bookId: Int, unitId: Int, picture: String) {
        // Taken before the request so the minimum display time includes the network time.
        val startTime = System.currentTimeMillis()
        UnitListRequest(bookId.toString(), unitId.toString())
            .onSuccess { _, data, _ ->
                if (data.isSuccess()) {
                    val list = data.getData()
                    if (list != null) {
                        if (list.isEmpty()) {
                            ToastUtil.showToast("没有测试题！")
                            activity.finish()
                        } else {
                            // show the loading screen for at least three seconds
                            val elapsedTime = System.currentTimeMillis() - startTime
                            val minTime = 3 * 1000L
                            // If the request took 1200 ms, the delay is 1800 ms. If it took 4000
                            // ms, the delay is 0.
                            val delayTime = if (elapsedTime > minTime) 0L else minTime - elapsedTime
                            Handler(Looper.getMainLooper()).postDelayed({
                                // The delayed task can run after the activity is gone, so it skips
                                // the launch in that case.
                                if (!activity.isDestroyed) {
                                    SpokenTestActivity.start(activity, list, picture)
                                    activity.setResult(Activity.RESULT_OK)
                                    activity.finish()
                                }
                            }, delayTime)
                        }
                    } else {
                        ToastUtil.showToast("没有测试题！")
                        activity.finish()
                    }
                } else {
                    ToastUtil.showToast(data.getMessage())
                    activity.finish()
                }
            }
            .onFailure { e ->
                ToastUtil.showToast(e.message)
                activity.finish()
            }
            .withActivity(this)
            .executeGet()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called after super.onDestroy so any animation still running stops its chain at its next
        // end.
        stopLoading()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Swallows the back key release so the loading screen cannot be left by hand.
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    companion object {
        private const val BOOK_ID_KEY = "intent_bookId"
        private const val UNIT_ID_KEY = "intent_unitId"
        private const val PICTURE_KEY = "intent_picture"
        /**
         * Opened for a result. The caller receives RESULT_OK only when the test screen was
         * actually launched.
         */
        fun start(activity: Activity, bookId: Int, unitId: Int, picture: String, requestCode: Int) {
            val intent = Intent(activity, SpokenTestLoadActivity::class.java)
            intent.putExtra(BOOK_ID_KEY, bookId)
            intent.putExtra(UNIT_ID_KEY, unitId)
            intent.putExtra(PICTURE_KEY, picture)
            activity.startActivityForResult(intent, requestCode)
        }
    }

}
