/*
 * Builds and shows a one-line bottom tip that dismisses on tap; init must be called to create the
 * view, because the constructor sets nothing up.
 */
package com.zallario.novel.ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.zallario.base.extension.click
import com.zallario.novel.R

/**
 * 首次遇到高亮划线时底部的一行提示，点一下收起
 */
class BottomHighLightLineTipDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    fun init() {
        setContentView(TextView(context, null, 0, R.style.ReadMenuText).apply {
            setBackgroundResource(R.drawable.bg_read_panel)
            text = "点划线句子段末的 ♪ 可收听原声"
            click { dismiss() }
        })
        window?.bottomSheet()
        show()
    }
}
