/*
 * The setters only store colors and return the builder for chaining. Nothing is drawn until
 * intoBackground replaces the view's background with a rectangle of 6dp corner radius.
 */
package com.zallario.ui.shape.builder

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View

/**
 * 给 View 生成圆角矩形背景：填充色、描边色
 */
class ShapeDrawableBuilder(private val view: View) {
    private var solidColor = Color.TRANSPARENT
    private var strokeColor = Color.TRANSPARENT

    fun setSolidColor(color: Int) = apply { solidColor = color }

    fun setStrokeColor(color: Int) = apply { strokeColor = color }

    fun intoBackground() {
        val density = view.resources.displayMetrics.density
        view.background = GradientDrawable().apply {
            setColor(solidColor)
            // The stroke is one pixel per whole density unit and never below 1, so density 0.75
            // still gives 1 px.
            setStroke(density.toInt().coerceAtLeast(1), strokeColor)
            cornerRadius = 6 * density
        }
    }
}
