package com.google.android.material.appbar

import android.content.Context
import android.widget.LinearLayout

/**
 * Stand-in for the material library's AppBarLayout (not served). Only SmartRefreshLayout's kernel
 * names it, when it checks whether its content sits in a CoordinatorLayout; the app uses none.
 */
open class AppBarLayout(context: Context) : LinearLayout(context) {
    private val listeners = ArrayList<OnOffsetChangedListener>()

    interface OnOffsetChangedListener {
        fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int)
    }

    fun addOnOffsetChangedListener(listener: OnOffsetChangedListener) {
        listeners.add(listener)
    }

    /** Nothing collapses here, so there is no range to scroll. */
    val totalScrollRange: Int get() = 0
}
