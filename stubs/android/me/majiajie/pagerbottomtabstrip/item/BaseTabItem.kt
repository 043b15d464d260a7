package me.majiajie.pagerbottomtabstrip.item

import android.content.Context
import android.widget.FrameLayout

/**
 * Stand-in for pager-bottom-tab-strip's BaseTabItem (the library is not served): one item of the
 * bottom tab bar, told when it becomes checked.
 */
abstract class BaseTabItem(context: Context) : FrameLayout(context) {
    abstract fun setChecked(checked: Boolean)
}
