/*
 * Deletes every entry of the given directory recursively on the IO dispatcher, keeping the
 * directory itself; a null listing deletes nothing.
 */
package com.zallario.novel.ui.activity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * 清理缓存目录里的听书音频（在 IO 线程删除）
 */
suspend fun clearAudioFile(cacheDir: File) = withContext(Dispatchers.IO) {
    cacheDir.listFiles()?.forEach { it.deleteRecursively() }
}
