package com.zallario.novel.ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import com.cydetra.novel.reader.data.ReadBook

/**
 * 封面大图（最简：显示已加载的封面；缩放、举报入口由阅读器扩展一期补全）
 */
class CoverFullScreenDialog(context: Context) : Dialog(context) {
    private var reportCallBack: (() -> Unit)? = null

    init {
        setContentView(ImageView(context).apply { setImageBitmap(ReadBook.coverBitmap) })
    }

    fun setReportCallBack(cb: () -> Unit) {
        reportCallBack = cb
    }
}
