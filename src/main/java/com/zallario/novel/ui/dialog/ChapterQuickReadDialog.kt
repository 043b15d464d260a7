/*
 * Shows a chapter's name and its intro text fetched through ReadViewModel, with an exit button and
 * a button that continues to the next chapter.
 */
package com.zallario.novel.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.zallario.base.extension.click
import com.zallario.novel.R
import com.zallario.novel.ui.viewmodel.ReadViewModel

/**
 * 快速阅读：本章梗概（服务端的章节速读），看完直接去下一章
 */
class ChapterQuickReadDialog(context: Context) : Dialog(context, R.style.DialogTheme) {

    fun show(activity: Activity, vm: ReadViewModel, chapterId: Long, chapterName: String, onNextChapter: () -> Unit) {
        // The content view is set again on every show call, so the views are new each time; the
        // intro stays empty until the fetch emits, and the fetch is observed on the activity's
        // lifecycle.
        setContentView(R.layout.dialog_chapter_quick_read)
        findViewById<TextView>(R.id.tv_title).text = chapterName
        vm.getChapterIntro(chapterId).observe(activity as LifecycleOwner) {
            findViewById<TextView>(R.id.tv_intro).text = it.content
        }
        findViewById<View>(R.id.tv_exit).click { dismiss() }
        findViewById<View>(R.id.tv_continue).click {
            dismiss()
            onNextChapter()
        }
        show()
    }
}
