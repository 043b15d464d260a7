/*
 * Shows the current book's cover full screen; a tap closes it, and a long press closes it and then
 * runs the callback handed to setReportCallBack, if one was set by then.
 */
package com.zallario.novel.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import com.cydetra.novel.reader.data.ReadBook
import com.cydetra.novel.reader.ext.load
import com.zallario.novel.databinding.DialogCoverFullScreenBinding

/**
 * 封面大图：可缩放，单击关闭，长按举报
 */
class CoverFullScreenDialog(context: Context) : Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
    private val binding = DialogCoverFullScreenBinding.inflate(LayoutInflater.from(context))
    private var reportCallBack: (() -> Unit)? = null

    init {
        setContentView(binding.root)
        // The cached coverBitmap is used first; cover_url is loaded only when no bitmap is held,
        // and nothing is shown when both are null.
        ReadBook.coverBitmap?.let { binding.ivPicture.setImageBitmap(it) }
            ?: ReadBook.bookDetailBean?.cover_url?.load { binding.ivPicture.setImageBitmap(it) }
        binding.ivPicture.setOnClickListener { dismiss() }
        binding.ivPicture.setOnLongClickListener {
            dismiss()
            reportCallBack?.invoke()
            true
        }
    }

    fun setReportCallBack(cb: () -> Unit) {
        reportCallBack = cb
    }
}
