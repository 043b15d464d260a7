/*
 * Bottom-anchored, full-width dialog asking whether to open an ad link. Its buttons and its
 * cancellation report back to the OpenLinkListener set via setData.
 */
package com.zalroro.peanut.videoAd.ad.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.zallario.base.extension.click
import com.zallario.novel.R
import com.zalroro.peanut.videoAd.ad.OpenLinkListener

/**
 * 底部确认框：是否打开广告的链接
 */
class OpenLinkBottomSheetDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    private var listener: OpenLinkListener? = null

    /**
     * Call this before the user can tap; with no listener set, taps do nothing.
     */
    fun setData(listener: OpenLinkListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_open_link)
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        findViewById<View>(R.id.tv_open).click { listener?.onConfirm() }
        findViewById<View>(R.id.tv_cancel).click { listener?.onCancel() }
        // Cancelling the dialog, for example with the back key, also reports onCancel.
        setOnCancelListener { listener?.onCancel() }
    }
}
