/*
 * Opens a circle list screen: it inflates its layout, calls setDarkStatusBar(true), closes on the
 * back button and tells the FollowCircleListView in the layout to load its entries through
 * refresh.
 */
package com.talraro.huixue.japan.ui.circle.main.circle.item.circle.follow

import android.os.Bundle
import android.widget.ImageView
import app.ui.statusbar.StatusBarActivity
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.circle.type.teacher.detail.FollowCircleListView

class FollowCircleListActivity : StatusBarActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.circle_main_circle_fragment_list_item_follow_circle_activity)
    setDarkStatusBar(true)
    findViewById<ImageView>(R.id.btn_back).setOnClickListener {
      finish()
    }
    // This runs on every creation, so the list loads again whenever the activity is recreated.
    findViewById<FollowCircleListView>(R.id.followCircleListView).refresh()
  }

}
