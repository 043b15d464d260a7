/*
 * Application entry. After the base class sets the global context and activity stack, it
 * initialises the utility libraries and starts Koin once with the ViewModel and repository
 * modules. It also makes every RxHttp request carry a uid header read from preferences at request
 * time. The ad SDK and remote config start only after privacy consent, and every resumed activity
 * is handed to the listening float manager.
 */
package com.zallario.novel

import android.app.Activity
import android.os.Bundle
import com.zallario.base.base.BaseApplication
import com.blankj.utilcode.util.Utils
import com.zallario.base.utils.SpUtils
import com.zallario.novel.app.di.repositoryModule
import com.zallario.novel.app.di.viewModelModule
import com.zallario.novel.app.listener.floatview.ListenFloatManager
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
        // startKoin throws if Koin is already running, so it is called only when no global context
        // exists.
        if (GlobalContext.getOrNull() == null) {
            startKoin { modules(viewModelModule, repositoryModule) }
        }
        // 每个请求带上用户 id
        RxHttpPlugins.setOnParamAssembly { it.addHeader("uid", SpUtils.getString("key_uid")) }
        // When consent was stored earlier, the ad SDK and remote config start now; without it,
        // neither starts in onCreate.
        if (SpUtils.getBoolean("SHOW_AGREMENT")) onPrivacyAgreed()
        // 有书在听时，每个回到前台的页面都显示听书悬浮窗
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) = ListenFloatManager.initShow(activity)
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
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
