/*
 * Shows a full-screen, swipeable gallery with one loading page for each path string, opening at a
 * chosen position. Callers start it through the companion's startWithPath or startWithPaths, which
 * pack the paths and start index into intent extras under private keys. onCreate reads those
 * extras back, builds one LoadingFragment per path, hands the list to the pager's adapter and
 * jumps to the index. A tap on the pager behaves like the back button.
 */
package com.talraro.huixue.japan.ui.circle.image.browse

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import app.carousel.FragmentListAdapter
import app.ui.loading.LoadingFragment
import app.ui.statusbar.StatusBarActivity
import com.talraro.huixue.japan.R

class ImageBrowseActivity : StatusBarActivity() {

  private val fragments = ArrayList<LoadingFragment>()

  override fun onCreate(savedInstanceState: Bundle?) {
    // This must come before setContentView, because a window feature can't be requested once
    // content has been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    super.onCreate(savedInstanceState)
    setContentView(R.layout.circle_image_browse_activity)
    window.setFlags(
      WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_FULLSCREEN)
    val sdkInt = Build.VERSION.SDK_INT
    if (sdkInt >= Build.VERSION_CODES.KITKAT) {
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    }
    if (sdkInt >= Build.VERSION_CODES.O) {
      // Clear the light navigation bar flag so the navigation bar icons stay light
      window.decorView.systemUiVisibility =
          window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
    }

    // A launch without the paths extra leaves this null and shows no page; launch through the
    // Launcher methods.
    val paths = intent.getStringArrayListExtra(pathsKey)
    val index = intent.getIntExtra(indexKey, 0)

    for (path in paths.orEmpty()) {
      fragments.add(LoadingFragment.create(path))
    }

    val viewPager = findViewById<PhotoViewPager>(R.id.viewPager)
    // The limit equals the page count, so with 5 paths all 5 pages stay alive and swiping back
    // never rebuilds a page.
    viewPager.offscreenPageLimit = fragments.size
    viewPager.adapter = FragmentListAdapter(supportFragmentManager, fragments)
    // Posted so the jump runs after the adapter is attached and the view is queued for layout;
    // index 2 then opens straight on the third page with no scroll animation.
    viewPager.post {
      viewPager.setCurrentItem(index, false)
    }
    viewPager.setOnClickListener {
      onBackPressed()
    }
  }

  companion object Launcher {

    private const val pathsKey = "intent_paths"
    private const val indexKey = "intent_index"

    fun startWithPath(context: Context, path: String) {
      // An empty path starts nothing at all.
      if (path.isNotEmpty()) {
        startWithPaths(context, arrayListOf(path), 0)
      }
    }

    fun startWithPaths(context: Context, paths: ArrayList<String>, index: Int) {
      val intent = Intent(context, ImageBrowseActivity::class.java)
      intent.putStringArrayListExtra(pathsKey, paths)
      intent.putExtra(indexKey, index)
      context.startActivity(intent)
    }

  }

}
