/*
 * Wraps an ad's OpenLinkListener so that either choice first dismisses the confirm dialog and then
 * forwards the same callback.
 */
package com.zallario.novel.ui.activity

import android.app.Dialog
import com.zalroro.peanut.videoAd.ad.OpenLinkListener

/**
 * 确认框的选择转给广告，并关掉确认框
 */
class OpenLinkDialogListener(private val listener: OpenLinkListener, private val dialog: Dialog) : OpenLinkListener {
    override fun onConfirm() {
        dialog.dismiss()
        listener.onConfirm()
    }

    override fun onCancel() {
        dialog.dismiss()
        listener.onCancel()
    }
}
