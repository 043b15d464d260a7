/*
 * Stand-in for AndroidX CoordinatorLayout, which is not on the class path: SmartRefreshLayout's
 * DesignUtil checks whether its content sits in one. Nothing here uses one, so the class only exists.
 */
package androidx.coordinatorlayout.widget

import android.content.Context
import android.widget.FrameLayout

open class CoordinatorLayout(context: Context) : FrameLayout(context)
