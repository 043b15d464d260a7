/*
 * Exposes a builder bound to this layout; set colors on it and call intoBackground to replace the
 * current background.
 */
package com.zallario.ui.shape.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.zallario.ui.shape.builder.ShapeDrawableBuilder

/**
 * 背景由 shapeDrawableBuilder 生成的 RelativeLayout
 */
class ShapeRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {
    val shapeDrawableBuilder = ShapeDrawableBuilder(this)
}
