/*
 * Part of the rxhttp stand-in (see rxhttp.wrapper.param.RxHttp): the Await type and the calls
 * AppRepository makes on it. toResponse parses the {code, msg, data} envelope: code 0 gives data
 * (which may be null), any other code throws ParseException.
 */
package rxhttp

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.param.RxHttp
import java.io.IOException
import java.lang.reflect.Type
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

interface Await<T> {
    suspend fun await(): T
}

inline fun <reified T> RxHttp.toResponse(): Await<T> = toResponse(object : TypeToken<T>() {}.type)

fun <T> RxHttp.toResponse(type: Type): Await<T> = object : Await<T> {
    override suspend fun await(): T = parse(execute(newCall()), type)
}

/** 不关心返回值的请求 */
fun RxHttp.asFlow(): Flow<Any> = toResponse<Any>().asFlow()

fun <T> Await<T>.asFlow(): Flow<T> = flow { emit(await()) }

/**
 * 最多请求 times 次，间隔 period 毫秒，stop 返回 true 时提前结束；最后一次的结果原样返回
 */
fun <T> Await<T>.repeat(times: Long = Long.MAX_VALUE, period: Long = 0, stop: suspend (T) -> Boolean = { false }): Await<T> =
    object : Await<T> {
        override suspend fun await(): T {
            var left = times
            while (true) {
                val result = this@repeat.await()
                if (--left <= 0 || stop(result)) return result
                delay(period)
            }
        }
    }

/** 立即在 scope 中开始请求；失败不取消 scope，由 await 抛出 */
suspend fun <T> Await<T>.async(scope: CoroutineScope): Deferred<T> {
    val job = SupervisorJob(scope.coroutineContext[Job])
    return scope.async(job) { await() }.also { it.invokeOnCompletion { job.complete() } }
}

private suspend fun execute(call: Call): String = suspendCancellableCoroutine { cont ->
    cont.invokeOnCancellation { call.cancel() }
    call.enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) = cont.resumeWithException(e)
        override fun onResponse(call: Call, response: Response) {
            response.use {
                // A reply that is not 2xx fails with a plain IOException here. RxHttp throws its
                // HttpStatusCodeException instead.
                if (!it.isSuccessful) cont.resumeWithException(IOException("HTTP ${it.code}"))
                else cont.resume(it.body!!.string())
            }
        }
    })
}

@Suppress("UNCHECKED_CAST")
private fun <T> parse(body: String, type: Type): T {
    val envelope = JsonParser.parseString(body).asJsonObject
    val code = envelope.get("code")?.asInt ?: -1
    if (code != 0) throw ParseException(code, envelope.get("msg")?.takeUnless { it.isJsonNull }?.asString)
    val data: JsonElement? = envelope.get("data")
    return if (data == null || data.isJsonNull) null as T else RxHttp.GSON.fromJson(data, type)
}
