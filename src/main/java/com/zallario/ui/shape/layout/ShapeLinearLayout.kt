/*
 * Exposes a builder bound to this layout; callers set colors on it, then call intoBackground to
 * paint the background.
 */
package com.zallario.ui.shape.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.zallario.ui.shape.builder.ShapeDrawableBuilder

/**
 * 背景由 shapeDrawableBuilder 生成的 LinearLayout
 */
class ShapeLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val shapeDrawableBuilder = ShapeDrawableBuilder(this)
}
