/*
 * Shows short toasts through the application context, so callers need no Activity or view.
 */
package com.zallario.base.utils

import android.view.Gravity
import android.widget.Toast
import com.zallario.base.base.BaseApplication

object ToastUtil {
    fun toast(msg: String) {
        Toast.makeText(BaseApplication.context, msg, Toast.LENGTH_SHORT).show()
    }

    /** position 为 "top" 时显示在屏幕上方 */
    fun show(msg: String, position: String) {
        val toast = Toast.makeText(BaseApplication.context, msg, Toast.LENGTH_SHORT)
        // Only exactly "top" moves it, centred and 200 px below the top; any other value keeps the
        // default place.
        if (position == "top") toast.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 200)
        toast.show()
    }
}
