package com.cydetra.novel.reader.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * 视频封面的播放容器
 */
class VideoContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
