package com.zallario.novel.ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.cydetra.novel.reader.bean.Tag
import com.zalroro.common.bean.BookBriefBean

/**
 * 书籍简介底部弹窗（最简：显示简介；标签、举报等由阅读器扩展一期补全）
 */
class BookInfoBottomSheetDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    fun setData(
        brief: BookBriefBean?, subTheme: String?, tags: List<Tag>?,
        onTagClick: (Tag) -> Unit, onNextPage: () -> Unit, onReport: () -> Unit
    ) {
        setContentView(TextView(context).apply { text = listOfNotNull(brief?.content, brief?.content_1).joinToString("\n") })
        show()
    }
}
