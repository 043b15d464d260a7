/*
 * Stand-in for the material library's AppBarLayout, which is not on the class path: SmartRefreshLayout's
 * DesignUtil links against it (to follow an app bar inside a CoordinatorLayout), so the JVM's verifier
 * needs the class. Only the members DesignUtil uses.
 */
package com.google.android.material.appbar

import android.content.Context
import android.widget.LinearLayout

open class AppBarLayout(context: Context) : LinearLayout(context) {
    private val listeners = ArrayList<OnOffsetChangedListener>()

    interface OnOffsetChangedListener {
        fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int)
    }

    fun addOnOffsetChangedListener(listener: OnOffsetChangedListener) {
        listeners.add(listener)
    }
}
