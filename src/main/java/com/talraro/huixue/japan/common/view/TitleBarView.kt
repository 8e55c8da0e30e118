package com.talraro.huixue.japan.common.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.talraro.huixue.japan.R

/** A screen's title bar: a back button that closes the screen, and the title. */
class TitleBarView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val leftButton: ImageView
    private val titleView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.title_bar_view, this, true)
        leftButton = findViewById(R.id.title_bar_left)
        titleView = findViewById(R.id.title_bar_title)
        // A background set in the layout's XML attributes is kept. Only a bar without one is made
        // white.
        if (background == null) setBackgroundColor(Color.WHITE)
        setup()
    }

    /**
     * The setter is renamed so it does not clash on the JVM with setTitle(String) below.
     */
    @set:JvmName("setTitleText")
    var title: String
        get() = titleView.text.toString()
        set(value) { titleView.text = value }

    fun setTitle(text: String) { title = text }

    var titleColor: Int
        get() = titleView.currentTextColor
        set(value) = titleView.setTextColor(value)

    /** The back button closes the screen that hosts the bar. */
    fun setup() {
        // Only an Activity context reacts. Under any other context the button does nothing.
        leftButton.setOnClickListener { (context as? Activity)?.onBackPressed() }
    }

    /** Shows the current title again. */
    fun refresh() {
        titleView.text = title
        titleView.invalidate()
    }

    /** The bar drawn over a picture: no background of its own. */
    fun initStyle() = setBackgroundColor(Color.TRANSPARENT)

    fun setLeftButtonImage(@DrawableRes res: Int) = leftButton.setImageResource(res)
}
