package com.zallario.novel.ui.dialog

import android.app.Dialog
import android.content.Context

/**
 * 相关书籍底部弹窗（阅读器只读它的 isShowing）
 */
class RelatedBooksBottomSheetDialog(context: Context, themeResId: Int) : Dialog(context, themeResId)
