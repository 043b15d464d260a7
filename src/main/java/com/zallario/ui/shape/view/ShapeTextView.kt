/*
 * Exposes a builder bound to this text view; callers chain color setters and finish with
 * intoBackground to apply the rounded background.
 */
package com.zallario.ui.shape.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.zallario.ui.shape.builder.ShapeDrawableBuilder

/**
 * 背景由 shapeDrawableBuilder 生成的 AppCompatTextView
 */
class ShapeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    val shapeDrawableBuilder = ShapeDrawableBuilder(this)
}
