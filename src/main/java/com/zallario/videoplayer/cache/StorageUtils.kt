package com.zallario.videoplayer.cache

import android.content.Context
import java.io.File

/**
 * 音视频缓存目录
 */
object StorageUtils {
    /** 应用自己的缓存目录（优先外部存储）下的 video-cache */
    fun getIndividualCacheDirectory(context: Context): File =
        File(context.externalCacheDir ?: context.cacheDir, "video-cache")
}
