/*
 * Shared test helpers. TestServer starts one ApiServer lazily on a free port and points both app
 * base URLs at it. waitFor pumps the main looper while replies from other threads arrive.
 * resetReader clears the reader singletons between tests, and LiveData.await waits for a first
 * value. await is built on waitFor, so it shares waitFor's ten-second limit.
 */
package com.zallario.novel.testutil

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.zallario.novel.app.api.Api
import com.cydetra.novel.reader.config.ReadBookConfig
import com.cydetra.novel.reader.data.ReadBook
import com.cydetra.novel.reader.page.provider.ChapterProvider
import config.AppState
import org.robolectric.Shadows.shadowOf
import stubserver.ApiServer

/** The API server stand-in, started once per test JVM; the app is pointed at it. */
object TestServer {
    /**
     * Port 0 lets the system choose a free port; being lazy, the server starts on first use and is
     * then shared by every test in the JVM.
     */
    val server: ApiServer by lazy { ApiServer.start(0) }

    fun use(): ApiServer {
        AppState.BASE_URL = server.baseUrl
        Api.BASE_URL = server.baseUrl
        return server
    }
}

/** Runs the main looper until [done] holds (network replies arrive on other threads). */
fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // idle runs only work already due and does not move the clock, so delayed posts never fire
        // while waiting here.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    // A last idle runs any callbacks posted by the step that made done true.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Clears the reader state an earlier test left in the ReadBook and ChapterProvider singletons. */
fun resetReader() {
    ReadBook.book = null
    ReadBook.msg = null
    ReadBook.clearTextChapter()
    ReadBookConfig.config = ReadBookConfig.Config()
    ChapterProvider.upStyle()
}

/** The first value the LiveData delivers. */
fun <T> LiveData<T>.await(): T {
    // NONE marks "no value yet", so a delivered null still ends the wait.
    var value: Any? = NONE
    val observer = Observer<T> { value = it }
    observeForever(observer)
    waitFor { value !== NONE }
    // The observer is removed after the first value, so later values are not picked up.
    removeObserver(observer)
    @Suppress("UNCHECKED_CAST")
    return value as T
}

private val NONE = Any()
