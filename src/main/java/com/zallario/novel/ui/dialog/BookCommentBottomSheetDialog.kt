/*
 * Shows a given list of comments in a bottom sheet, with the count in the title and a button that
 * closes the sheet and runs onNextPage.
 */
package com.zallario.novel.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zallario.base.extension.click
import com.zallario.novel.R
import com.zallario.novel.ui.adapter.CommentListAdapter
import com.zalroro.common.bean.CommentBean

/**
 * 书评列表底部弹窗：书籍详情带来的书评，“继续阅读”翻到下一页
 */
class BookCommentBottomSheetDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    init {
        setContentView(R.layout.dialog_comment_list)
        window?.bottomSheet()
    }

    fun setData(comments: MutableList<CommentBean>, onNextPage: () -> Unit) {
        findViewById<TextView>(R.id.tv_comment_title).text = "书评（${comments.size}）"
        findViewById<RecyclerView>(R.id.rv_comment).let {
            it.layoutManager = LinearLayoutManager(context)
            // A new CommentListAdapter is made on each call and its onLike stays null, so the
            // like, dislike and report row is hidden here.
            it.adapter = CommentListAdapter().apply { setList(comments) }
        }
        findViewById<View>(R.id.iv_close).click { dismiss() }
        findViewById<TextView>(R.id.tv_next).run {
            // The shared dialog_comment_list layout is also used by ChapterCommentBottomDialog,
            // which leaves this button alone; here it is made visible explicitly.
            visibility = View.VISIBLE
            click {
                dismiss()
                onNextPage()
            }
        }
        show()
    }
}
