/*
 * Privacy-agreement dialog. Agreeing stores the flag, dismisses the dialog and calls onAgree;
 * disagreeing dismisses it and closes the host Activity.
 */
package com.zallario.novel.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.View
import com.zallario.base.extension.click
import com.zallario.base.utils.SpUtils
import com.zallario.novel.R

/**
 * 隐私协议弹窗：同意后记下 "SHOW_AGREMENT"（开屏页据此不再弹出）再回调；不同意则退出
 */
class PrivacyAgreementDialog(context: Context, private val callBack: CallBack) :
    Dialog(context, R.style.DialogTheme) {

    interface CallBack {
        fun onAgree()
    }

    /**
     * Content and listeners are set in onCreate, so they are in place from the first show.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy_agreement)
        findViewById<View>(R.id.tv_agree).click {
            SpUtils.putBoolean("SHOW_AGREMENT", true)
            dismiss()
            callBack.onAgree()
        }
        findViewById<View>(R.id.tv_disagree).click {
            // The Activity is finished only when the dialog's context is a ContextWrapper whose
            // baseContext is an Activity; otherwise only the dialog closes.
            dismiss()
            ((context as? ContextWrapper)?.baseContext as? Activity)?.finish()
        }
    }
}
