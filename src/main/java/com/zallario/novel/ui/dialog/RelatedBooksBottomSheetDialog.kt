package com.zallario.novel.ui.dialog

import android.app.Dialog
import android.content.Context

/**
 * 相关书籍底部弹窗（最简：阅读器只读 isShowing；内容由阅读器扩展一期补全）
 */
class RelatedBooksBottomSheetDialog(context: Context, themeResId: Int) : Dialog(context, themeResId)
