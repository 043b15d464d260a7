/*
 * Converts dp to px by system density: 2 dp at density 3 gives 6 px.
 */
package com.cydetra.novel.reader.utils

import android.content.res.Resources

fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

@JvmName("floatDpToPx")
fun Float.dpToPx(): Float = dpToPx(this)
