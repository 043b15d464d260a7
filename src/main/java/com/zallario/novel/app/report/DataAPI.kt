/*
 * Sends analytics events through EventApi, and each book event carries the same set of book
 * fields. Exposure events are buffered and sent together as one list.
 */
package com.zallario.novel.app.report

import com.cydetra.novel.reader.bean.BookDetailsBean
import com.zalroro.common.bean.BookBean
import com.zalroro.common.events.EventApi

/**
 * 应用打点，发到服务端事件上报。书籍曝光先缓存，sendCacheEvent 时一次发出
 */
object DataAPI {
    /**
     * Guarded by the object's lock, since both methods that touch it are synchronized.
     */
    private val cachedExposure = mutableListOf<Map<String, Any?>>()

    fun homeTabShow(tabName: String) = EventApi.track("homeTabShow", mapOf("tab_name" to tabName))

    fun userReportDialogShow(from: String) = EventApi.track("userReportDialogShow", mapOf("from" to from))

    fun userReportSubmit(type: String, reasons: String, text: String, content: String) =
        EventApi.track("userReportSubmit", mapOf("type" to type, "reasons" to reasons, "text" to text, "content" to content))

    fun bookClick(book: BookBean) = EventApi.track("bookClick", book.params())

    fun bookDetailExposure(book: BookBean) = EventApi.track("bookDetailExposure", book.params())

    /**
     * chapter_count is null when no detail is passed.
     */
    fun startRead(book: BookBean, detail: BookDetailsBean?) =
        EventApi.track("startRead", book.params() + ("chapter_count" to detail?.chapter_count))

    fun keepRead(book: BookBean, chapterIndex: Int?, seconds: Long, isListening: Boolean) = EventApi.track(
        "keepRead", book.params() + mapOf("chapter_index" to chapterIndex, "seconds" to seconds, "is_listen" to if (isListening) 1 else 0)
    )

    @Synchronized
    fun cacheExposureEvent(book: BookBean, isClick: Boolean) {
        cachedExposure += book.params() + ("is_click" to if (isClick) 1 else 0)
    }

    @Synchronized
    fun sendCacheEvent() {
        if (cachedExposure.isEmpty()) return
        // Sends a copy, so clearing the buffer afterwards leaves the sent list intact; an empty
        // buffer sends nothing.
        EventApi.track("bookExposure", mapOf("list" to cachedExposure.toList()))
        cachedExposure.clear()
    }

    /**
     * Maps the book's id, trace info and recommendation fields to event keys; r_postion is sent as
     * position.
     */
    private fun BookBean.params() = mapOf(
        "book_id" to id, "trace_info" to trace_info, "position" to r_postion,
        "module" to r_module, "sort" to r_sort, "open_type" to r_open_type,
    )
}
