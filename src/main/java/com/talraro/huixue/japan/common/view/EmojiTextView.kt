package com.talraro.huixue.japan.common.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text that may hold emoji (the platform draws them). */
class EmojiTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
