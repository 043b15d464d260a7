/*
 * Shared Android view helpers for the video ad views: null-tolerant visibility toggles and checks,
 * Glide image loading, underlined text and removing a view from its parent. Both image loaders
 * return without loading when the context is null or CheckUtils rejects it. printAllSubView
 * recursively logs the view tree with screen positions and sizes, and uses getSystemClassName to
 * name each leaf view by its nearest framework class. Logging only runs when ENABLE_PRINT is true
 * and DebugLog.isDebug is also true.
 */
package com.zalroro.peanut.videoAd.ad.views

import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import config.AppState
import appconfig.WblUrl

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.zalroro.common.util.AssertUtils
import com.zalroro.common.util.DebugLog

import utils.CheckUtils

/**
 * Because this is false, printAllSubView returns at once, whatever DebugLog.isDebug says.
 */
val ENABLE_PRINT = false

/**
 * setHidden(v, true) has the same effect as setVisible(v, false); a null view is ignored. Hiding
 * always uses GONE, never INVISIBLE.
 */
fun setHidden(v: View?, hide: Boolean) {
    v?.visibility = if (hide) View.GONE else View.VISIBLE
}

fun setVisible(v: View?, visible: Boolean) {
    v?.visibility = if (visible) View.VISIBLE else View.GONE
}

fun ImageView.loadUrl(ctx: Context?, url: String?) {
    if (ctx == null || CheckUtils.isBadContext(ctx)) return
    DebugLog.logw("image loaded[$url]")
    // A null or empty url clears the drawable, so the view does not keep showing its previous
    // image.
    if (url.isNullOrEmpty()) {
        setImageDrawable(null)
    } else {
        // fitCenter scales the image to fit inside the view, and DiskCacheStrategy.ALL lets Glide
        // cache both the source and the transformed image on disk.
        val options = RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL)
        Glide.with(ctx).load(url).apply(options).into(this)
    }
}

fun ImageView.loadWblUrl(ctx: Context?, url: String?) {
    if (ctx == null || CheckUtils.isBadContext(ctx)) return
    // Unlike loadUrl, an empty url leaves the current image as it is, and the url is passed
    // through WblUrl.build before loading.
    if (url.isNullOrEmpty()) return
    DebugLog.logw("image loaded[$url]")
    val options = RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL)
    Glide.with(ctx).load(WblUrl.build(url)).apply(options).into(this)
}

fun View?.isVisible() : Boolean {
    // A null view counts as not visible. Both INVISIBLE and GONE count as hidden, so isHidden is
    // always the negation of isVisible.
    if (this == null) return false
    return (visibility == View.VISIBLE)
}

fun View?.isHidden() : Boolean {
    if (this == null) return true
    return (visibility != View.VISIBLE)
}

fun assertVisible(view: View?) {
    // The assertion runs only in debug app state, and a null view is skipped because the elvis
    // operator returns.
    if (AppState.isDebug) AssertUtils.assertVisible(view ?: return)
}

fun View?.removeFromParent() {
    // Does nothing when the receiver is null, has no parent, or its parent is not a ViewGroup.
    val parentView = this?.parent ?: return
    when (parentView) {
        is ViewGroup -> parentView.removeView(this)
    }
}

fun TextView.setupUnderline() {
    // Reapplies the current text as a plain string, so any existing spans are replaced by a single
    // underline.
    underlineText(text?.toString())
}

fun TextView.underlineText(text: String?) {
    // Null or empty text is assigned directly with no span. Otherwise one UnderlineSpan covers the
    // whole text, from 0 to its length.
    if (text.isNullOrEmpty()) {
        this.text = text
        return
    }
    val ss = SpannableString(text)
    ss.setSpan(UnderlineSpan(), 0, text.length, 0)
    this.text = ss
}


@JvmOverloads
fun printAllSubView(v: ViewGroup?, space: String = "") {
    if (!ENABLE_PRINT) return
    if (v == null) return
    if (!DebugLog.isDebug) return
    DebugLog.logw("$space print-----")
    val pgName = when (v) {
        is FrameLayout -> "FrameLayout"
        is RelativeLayout -> "relativeLayout"
        is LinearLayout -> "LinearLayout"
        else -> "unknownLayout"
    }
    // getLocationOnScreen writes the view's x and y screen coordinates into this two-element
    // array.
    val loc = intArrayOf(-1, -1)
    v.getLocationOnScreen(loc)
    DebugLog.logw("$space pg($pgName)(${loc[0]}, ${loc[1]}, ${v.width}, ${v.height}): $v, parent: ${v.parent}, ${v.javaClass.superclass.toString()}")
    if (v is WebView) {
        DebugLog.logw("$space pw0: ${v.toString()} ${v.javaClass.name}, ${v.height}, ${v.width}")
    }
    for (i in 0 until v.childCount) {
        val child = v.getChildAt(i) ?: continue
        if (child is WebView) {
            DebugLog.logw("$space pw: ${child.toString()} ${child.javaClass.name}, ${child.height}, ${child.width}")
        }
        if (child is ViewGroup) {
            // Recursion adds "-->" to the prefix at each level, so a grandchild group is logged
            // with the prefix "-->-->".
            printAllSubView(child, "$space-->")
        } else {
            val isText = child is TextView
            val typeName = when {
                child is ImageView -> "ImageView"
                child is Button -> "Button"
                isText -> "TextView"
                else -> "unknownV"
            }
            // Only TextView leaves include their text in the label; the other leaves show just the
            // type name.
            val label = if (isText) "$typeName(${child.text})" else typeName
            val loc2 = intArrayOf(-1, -1)
            child.getLocationOnScreen(loc2)
            DebugLog.logw("$space--> pv (${child.getSystemClassName()})($label) (${loc2[0]}, ${loc2[1]}, ${child.width}, ${child.height}): $child ${child.javaClass.name}, su: ${child.javaClass.superclass.toString()}, ${child.height}, ${child.width}")
        }
    }
    DebugLog.logw("$space pg end: $v($pgName)")
    DebugLog.logw("$space print-----")
}

/**
 * Walks up the superclass chain until the class name contains "java" or "android". For example, a
 * custom subclass of android.widget.Button yields "android.widget.Button". The check looks at the
 * whole name, so a class in any package containing "android" matches at once. After 30 steps up
 * without a match, it returns "null class".
 */
fun View.getSystemClassName() : String {
    var c: Class<*> = this.javaClass
    var n = c.name
    var left = 30
    while (!n.contains("java") && !n.contains("android")) {
        if ((--left) < 0) {
            return "null class"
        }
        c = c.superclass
        n = c.name
    }
    return n
}
