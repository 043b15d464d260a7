/*
 * Sends ad click and exposure reports as encrypted JSON POSTs, fire-and-forget, on a private IO
 * scope.
 */
package com.zalroro.peanut.videoAd.http

import com.zallario.novel.app.api.Api
import com.zalroro.peanut.videoAd.http.bean.AdBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import me.hgj.jetpackmvvm.ext.util.toJson
import network.ApiUrl
import rxhttp.asFlow
import rxhttp.wrapper.param.RxHttp

/**
 * 广告点击、曝光上报给服务端（不等结果，失败丢弃）
 */
object HTTP {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun adClick(bean: AdBean?) = report("/novel/ad/adclick", bean)

    fun adExposure(bean: AdBean?) = report("/novel/ad/adexposure", bean)

    private fun report(path: String, bean: AdBean?) {
        // A null bean sends nothing.
        bean ?: return
        // ApiUrl.path adds a leading slash if needed. The bean's JSON becomes the request params,
        // and catch discards any error.
        RxHttp.postEncryptJson(Api.BASE_URL + ApiUrl.path(path))
            .addAll(bean.toJson())
            .asFlow()
            .catch { }
            .launchIn(scope)
    }
}
