package androidx.coordinatorlayout.widget

import android.content.Context
import android.widget.FrameLayout

/**
 * Stand-in for AndroidX CoordinatorLayout (not served). Only SmartRefreshLayout's kernel names it,
 * in an instanceof check; the app uses none.
 */
open class CoordinatorLayout(context: Context) : FrameLayout(context)
