/*
 * Runs a block on a background dispatcher and reports its result or exception on the main thread.
 * Construction starts the job at once. onSuccess and onError only store callbacks, which the
 * finished job reads.
 */
package com.cydetra.novel.reader.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * 后台执行 block，结果交回主线程的 onSuccess / onError。
 * 任务先派发到主线程再开始，所以在主线程上紧接着注册的回调不会错过
 */
class Coroutine<T>(context: CoroutineContext, block: suspend CoroutineScope.() -> T) {
    /**
     * Null until registered; a result that arrives with no callback set is dropped.
     */
    private var success: ((T?) -> Unit)? = null
    private var error: ((Throwable) -> Unit)? = null

    init {
        scope.launch {
            // withContext runs the block in the given context and returns to the main scope, so
            // both callbacks run on the main thread and any thrown exception reaches error.
            runCatching { withContext(context, block) }
                .onSuccess { success?.invoke(it) }
                .onFailure { error?.invoke(it) }
        }
    }

    fun onSuccess(block: (T?) -> Unit): Coroutine<T> = apply { success = block }

    fun onError(block: (Throwable) -> Unit): Coroutine<T> = apply { error = block }

    companion object {
        private val scope = MainScope()

        /**
         * Defaults to Dispatchers.IO; callers chain onSuccess and onError on the returned object.
         */
        fun <T> async(context: CoroutineContext = Dispatchers.IO, block: suspend CoroutineScope.() -> T) = Coroutine(context, block)
    }
}
