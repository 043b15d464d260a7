package com.cydetra.novel.reader.page

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * 阅读列表的竖向布局
 */
class ReaderLayoutManager(context: Context) : LinearLayoutManager(context, VERTICAL, false)
