/*
 * Exposes a builder bound to this view; the background changes only when intoBackground is called.
 */
package com.zallario.ui.shape.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.zallario.ui.shape.builder.ShapeDrawableBuilder

/**
 * 背景由 shapeDrawableBuilder 生成的 View
 */
class ShapeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val shapeDrawableBuilder = ShapeDrawableBuilder(this)
}
