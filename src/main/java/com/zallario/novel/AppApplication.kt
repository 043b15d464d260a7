package com.zallario.novel

import com.zallario.base.base.BaseApplication
import com.blankj.utilcode.util.Utils
import com.zallario.base.utils.SpUtils
import com.zallario.novel.app.di.repositoryModule
import com.zallario.novel.app.di.viewModelModule
import com.zalroro.common.config.ConfigManager
import com.zalroro.peanut.videoAd.ad.growmore.AdConfig
import config.AppState
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import rxhttp.wrapper.param.RxHttpPlugins
import splitties.init.injectAsAppCtx

class AppApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        isColdStart = true
        injectAsAppCtx()
        Utils.init(this)
        if (GlobalContext.getOrNull() == null) {
            startKoin { modules(viewModelModule, repositoryModule) }
        }
        // 每个请求带上用户 id
        RxHttpPlugins.setOnParamAssembly { it.addHeader("uid", SpUtils.getString("key_uid")) }
        if (SpUtils.getBoolean("SHOW_AGREMENT")) onPrivacyAgreed()
    }

    /** 同意隐私协议后（或启动时已同意）：初始化广告 SDK，加载远端配置 */
    fun onPrivacyAgreed() {
        AdConfig.adInit(this, getString(R.string.ad_app_id), AppState.isDebug)
        ConfigManager.load()
    }

    companion object {
        /** 进程启动后第一次进入首页之前为 true */
        var isColdStart = true
    }
}
