/*
 * Small helpers used across the reader: a lazily created Gson, dp conversion, text measuring,
 * string splitting, Glide image loading and view visibility shortcuts. Apart from the Gson
 * instance they keep no state.
 */
package com.cydetra.novel.reader.ext

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import splitties.init.appCtx

/**
 * Created on first use and shared, for example by ReadBookConfig and BookDatabase.
 */
val GSON: Gson by lazy { Gson() }

fun getDp(dp: Int): Int = SizeUtils.dp2px(dp.toFloat())

/**
 * Multiplies by the system display density, so 10f at density 3 gives 30f.
 */
fun getDp(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

/** 一行文字的高度 */
fun TextPaint.getTextHeight(): Float = fontMetrics.let { it.descent - it.ascent + it.leading }

/** 按分隔符拆开，去掉空白段 */
fun String.splitNotBlank(delimiter: String): Array<String> =
    split(delimiter).map { it.trim() }.filter { it.isNotEmpty() }.toTypedArray()

/** 每个显示字符一项，代理对不拆开 */
fun String.toStringArray(): Array<String> {
    val list = ArrayList<String>(length)
    var i = 0
    while (i < length) {
        // Takes two chars for a surrogate pair, so "a😀" (length 3) gives ["a", "😀"].
        val n = Character.charCount(codePointAt(i))
        list.add(substring(i, i + n))
        i += n
    }
    return list.toTypedArray()
}

/** 下载图片（须在主线程调用） */
fun String.load(callback: (Bitmap) -> Unit) {
    // No size is given, so Glide decodes at the original size. The callback runs only on success;
    // a failed load calls nothing.
    Glide.with(appCtx).asBitmap().load(this).into(object : CustomTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) = callback(resource)
        override fun onLoadCleared(placeholder: Drawable?) {}
    })
}

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/** 设置文字旁的图标：0 左，1 上，2 右，3 下 */
fun TextView.drawableImg(res: Int, position: Int) {
    val d = ContextCompat.getDrawable(context, res)
    // Only the chosen slot gets the drawable and the other three are cleared; a position outside
    // 0..3 clears all four.
    setCompoundDrawablesWithIntrinsicBounds(d.takeIf { position == 0 }, d.takeIf { position == 1 }, d.takeIf { position == 2 }, d.takeIf { position == 3 })
}
