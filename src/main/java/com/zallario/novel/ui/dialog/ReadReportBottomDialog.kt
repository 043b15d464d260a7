package com.zallario.novel.ui.dialog

import android.content.Context

/**
 * 阅读器报错弹窗：阅读器建议（5）与段落内容举报（11），理由、提交与上报同用户反馈弹窗
 */
class ReadReportBottomDialog(context: Context, themeResId: Int) : UserReportBottomDialog(context, themeResId)
