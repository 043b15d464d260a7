/*
 * Sends analytics events through SensorsDataAPI, turning key/value pairs into a JSONObject. Page
 * views, likes, illustration leaves and attitude clicks go out at once. Book exposures and clicks
 * are held until sendCacheEvent flushes them.
 */
package com.cydetra.novel.reader.utils

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.zalroro.common.bean.BookBean
import com.cydetra.novel.reader.page.entities.TextPage
import org.json.JSONObject

/**
 * 阅读器打点
 */
object ReaderDataAPI {
    /**
     * Shared across threads, and every access locks on the list itself.
     */
    private val cachedEvents = arrayListOf<Pair<String, JSONObject>>()

    fun reportCurrentTextPage(bookId: String, chapterId: String, page: TextPage) =
        track("readPageShow", "book_id" to bookId, "chapter_id" to chapterId, "page_index" to page.index, "page_style" to page.pageStyle)

    /** 先缓存推荐书的曝光、点击，sendCacheEvent 时一起发 */
    fun cacheExposureEvent(book: BookBean, isClick: Boolean) = synchronized(cachedEvents) {
        // The event name depends only on isClick; both kinds carry the same properties.
        cachedEvents.add((if (isClick) "bookClick" else "bookExposure") to json(
            "book_id" to book.id, "r_postion" to book.r_postion, "r_module" to book.r_module,
            "r_sort" to book.r_sort, "r_open_type" to book.r_open_type,
        ))
    }

    fun sendCacheEvent() {
        // Copies and clears under the lock, then tracks outside it. Events added meanwhile wait
        // for the next flush, and none are sent twice.
        val events = synchronized(cachedEvents) { cachedEvents.toList().also { cachedEvents.clear() } }
        events.forEach { SensorsDataAPI.sharedInstance().track(it.first, it.second) }
    }

    fun likeClick(type: String, content_type: String, book_id: String, chapter_index: Int, chapter_id: String, position: String) =
        track("likeClick", "type" to type, "content_type" to content_type, "book_id" to book_id,
            "chapter_index" to chapter_index, "chapter_id" to chapter_id, "position" to position)

    fun leaveIllustration(illustrationId: String, seconds: String, bookId: String, chapterIndex: Int) =
        track("leaveIllustration", "illustration_id" to illustrationId, "seconds" to seconds, "book_id" to bookId, "chapter_index" to chapterIndex)

    fun attitudeClick(curAttitudeType: Int, attitudeType: Int, attitudeId: Int, bookId: String, chapterIndex: Int) =
        track("attitudeClick", "cur_attitude_type" to curAttitudeType, "attitude_type" to attitudeType,
            "attitude_id" to attitudeId, "book_id" to bookId, "chapter_index" to chapterIndex)

    /**
     * Null values go to JSONObject.put as they are, which drops the key instead of failing.
     */
    private fun json(vararg data: Pair<String, Any?>) = JSONObject().apply { data.forEach { put(it.first, it.second) } }

    private fun track(event: String, vararg data: Pair<String, Any?>) = SensorsDataAPI.sharedInstance().track(event, json(*data))
}
