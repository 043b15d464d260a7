package com.zallario.novel.ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView

/**
 * 首次遇到高亮划线时的提示（最简：一行提示文字）
 */
class BottomHighLightLineTipDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    fun init() {
        setContentView(TextView(context).apply { text = "点击划线句子可收听原声" })
        show()
    }
}
