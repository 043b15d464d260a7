/*
 * Posts the given version as JSON to the config endpoint and hands the parsed reply to cb. The
 * callback runs on OkHttp's callback thread, not the main thread. One shared client serves every
 * call.
 */
package com.zalroro.common.config

import android.content.Context
import com.google.gson.Gson
import com.zallario.novel.app.api.Api
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/**
 * 配置接口：POST {"version": …}，回复 {"e": 0, "msg": "", "data": {"appConfig": "<json>"}}；
 * 请求失败或回复解不开时回调 null（在网络线程）
 */
internal object HttpRequestV3 {
    private val client = OkHttpClient()

    class Resp(val e: Int = -1, val msg: String? = null, val data: Data = Data())

    class Data(val appConfig: String? = null)

    fun checkVersion(context: Context, downloadPath: String, version: String, cb: (Resp?) -> Unit) {
        // An empty downloadPath falls back to the check-version path under Api.BASE_URL.
        val url = downloadPath.ifEmpty { Api.BASE_URL + "/novel/config/checkversion" }
        val body = Gson().toJson(mapOf("version" to version)).toRequestBody("application/json".toMediaType())
        client.newCall(Request.Builder().url(url).post(body).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = cb(null)

            override fun onResponse(call: Call, response: Response) {
                // use closes the response. A missing body or unparseable JSON throws inside
                // runCatching, so cb gets null, just as it does on a network failure.
                val resp = response.use { r ->
                    runCatching { Gson().fromJson(r.body!!.string(), Resp::class.java) }.getOrNull()
                }
                cb(resp)
            }
        })
    }
}
