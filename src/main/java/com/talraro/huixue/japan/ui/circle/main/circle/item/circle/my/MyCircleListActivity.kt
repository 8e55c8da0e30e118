/*
 * Opens a circle list screen: it inflates its layout, calls setDarkStatusBar(true), closes on the
 * back button and tells the MyCircleListView in the layout to load its entries through refresh.
 */
package com.talraro.huixue.japan.ui.circle.main.circle.item.circle.my

import android.os.Bundle
import android.widget.ImageView
import app.ui.statusbar.StatusBarActivity
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.circle.type.teacher.detail.MyCircleListView

class MyCircleListActivity : StatusBarActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.circle_main_circle_fragment_list_item_my_circle_activity)
    setDarkStatusBar(true)
    findViewById<ImageView>(R.id.btn_back).setOnClickListener {
      finish()
    }
    // This runs on every creation, so the list loads again whenever the activity is recreated.
    findViewById<MyCircleListView>(R.id.myCircleListView).refresh()
  }

}
