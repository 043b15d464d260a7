/*
 * Stand-in for the RxHttp request builder that rxhttp-compiler generates (rxhttp is not served
 * here). Only what AppRepository calls: postEncryptJson, add, addAll, the three timeouts, and a
 * header hook. The body is the added pairs as one JSON object; a null value leaves its key out.
 * The request is sent by OkHttp when an Await from rxhttp.toResponse is awaited.
 */
package rxhttp.wrapper.param

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

class RxHttp private constructor(val url: String) {
    private val body = JsonObject()
    private val headers = Headers.Builder()
    private var connectTimeout = 0L
    private var readTimeout = 0L
    private var writeTimeout = 0L

    fun add(key: String, value: Any?): RxHttp = apply { body.add(key, GSON.toJsonTree(value)) }

    /** 加入一个 JSON 对象字符串的全部字段 */
    fun addAll(jsonObject: String): RxHttp = apply {
        JsonParser.parseString(jsonObject).asJsonObject.entrySet().forEach { body.add(it.key, it.value) }
    }

    fun addAll(map: Map<String, *>): RxHttp = apply { map.forEach { (k, v) -> add(k, v) } }

    /**
     * This replaces any earlier value for the name, as RxHttp's setHeader does. RxHttp's addHeader
     * appends another value.
     */
    fun addHeader(name: String, value: String): RxHttp = apply { headers.set(name, value) }

    fun connectTimeout(millis: Long): RxHttp = apply { connectTimeout = millis }
    fun readTimeout(millis: Long): RxHttp = apply { readTimeout = millis }
    fun writeTimeout(millis: Long): RxHttp = apply { writeTimeout = millis }

    /** 组装好的 OkHttp 调用 */
    fun newCall(): okhttp3.Call {
        RxHttpPlugins.onParamAssembly?.invoke(this)
        val client = CLIENT.newBuilder().apply {
            if (connectTimeout > 0) connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
            if (readTimeout > 0) readTimeout(readTimeout, TimeUnit.MILLISECONDS)
            if (writeTimeout > 0) writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
        }.build()
        val request = Request.Builder().url(url).headers(headers.build())
            .post(GSON.toJson(body).toRequestBody(JSON)).build()
        return client.newCall(request)
    }

    companion object {
        val GSON = Gson()
        private val JSON = "application/json; charset=utf-8".toMediaType()
        private val CLIENT = OkHttpClient()

        fun postEncryptJson(url: String): RxHttp = RxHttp(url)
    }
}

/** 每个请求发出前调用，用来加公共参数 */
object RxHttpPlugins {
    internal var onParamAssembly: ((RxHttp) -> Unit)? = null
        private set

    /**
     * The hook gets this RxHttp builder here, unlike RxHttp's setOnParamAssembly, whose function
     * gets the request's Param.
     */
    fun setOnParamAssembly(block: (RxHttp) -> Unit) {
        onParamAssembly = block
    }
}
