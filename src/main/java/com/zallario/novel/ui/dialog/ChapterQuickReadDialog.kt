package com.zallario.novel.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.zallario.base.extension.click
import com.zallario.novel.R
import com.zallario.novel.ui.viewmodel.ReadViewModel

/**
 * 快速阅读（最简：章节名，点击去下一章；章节梗概由阅读器扩展一期补全）
 */
class ChapterQuickReadDialog(context: Context) : Dialog(context, R.style.DialogTheme) {

    fun show(activity: Activity, vm: ReadViewModel, chapterId: Long, chapterName: String, onNextChapter: () -> Unit) {
        setContentView(TextView(context).apply {
            text = chapterName
            click {
                dismiss()
                onNextChapter()
            }
        })
        show()
    }
}
