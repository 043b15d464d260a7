/*
 * Fires event reports through the Koin-provided AppRepository on a private IO scope and never
 * waits for a result.
 */
package com.zalroro.common.events

import com.zallario.novel.app.repo.AppRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import org.koin.core.context.GlobalContext

/**
 * 打点事件发到服务端事件上报（不等结果，失败丢弃）；值为 null 的字段不发
 */
object EventApi {
    /**
     * SupervisorJob keeps one failed report from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun track(event: String, data: Map<String, Any?> = emptyMap()) {
        // Null values are dropped first, so the cast to non-null values holds.
        @Suppress("UNCHECKED_CAST")
        val params = data.filterValues { it != null } as Map<String, Any>
        // catch discards errors, so a failed report is simply lost.
        GlobalContext.get().get<AppRepository>().eventReport(event, params).catch { }.launchIn(scope)
    }
}
