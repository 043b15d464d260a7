/*
 * True only when the context maps to an Activity that is no longer alive.
 */
package utils

import android.content.Context
import com.blankj.utilcode.util.ActivityUtils

object CheckUtils {
    /** 所属 Activity 已结束或已销毁（Glide 不能再用它加载） */
    fun isBadContext(ctx: Context): Boolean =
        ActivityUtils.getActivityByContext(ctx)?.let { !ActivityUtils.isActivityAlive(it) } ?: false
}
