package com.talraro.huixue.japan.common.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/** The RecyclerView of the spoken screens' card lists. */
class BetterRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs)
