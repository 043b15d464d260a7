/*
 * Text view that draws all its text with synthetic bold, by switching on fake bold on its paint at
 * construction.
 */
package com.cydetra.novel.reader.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 粗体文字
 */
class BoldTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        paint.isFakeBoldText = true
    }
}
