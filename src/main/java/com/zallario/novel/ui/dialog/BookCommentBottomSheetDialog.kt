package com.zallario.novel.ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.zalroro.common.bean.CommentBean

/**
 * 书评列表底部弹窗（最简：列出书评内容；列表、点赞等由阅读器扩展一期补全）
 */
class BookCommentBottomSheetDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    fun setData(comments: MutableList<CommentBean>, onNextPage: () -> Unit) {
        setContentView(TextView(context).apply { text = comments.joinToString("\n") { it.content } })
        show()
    }
}
