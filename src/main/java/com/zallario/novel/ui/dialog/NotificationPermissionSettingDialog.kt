/*
 * Prompt for turning on push notifications. "Go to settings" only calls goSetting and leaves the
 * dialog open, while close dismisses the dialog before calling close.
 */
package com.zallario.novel.ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.zallario.base.extension.click
import com.zallario.novel.R

/**
 * 引导开启推送通知；去设置后留在原处，回到阅读器时若已开启由阅读器关闭
 */
class NotificationPermissionSettingDialog(context: Context, private val callback: Callback) :
    Dialog(context, R.style.DialogTheme) {

    interface Callback {
        fun goSetting()
        fun close()
    }

    init {
        setContentView(R.layout.dialog_notification_permission)
        // There is no dismiss here, so the dialog is still up when the user returns.
        findViewById<TextView>(R.id.tv_go_setting).click { callback.goSetting() }
        findViewById<TextView>(R.id.tv_close).click {
            dismiss()
            callback.close()
        }
    }
}
