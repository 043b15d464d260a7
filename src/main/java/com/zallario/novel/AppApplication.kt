package com.zallario.novel

import com.zallario.base.base.BaseApplication
import com.zallario.base.utils.SpUtils
import com.zallario.novel.app.di.repositoryModule
import com.zallario.novel.app.di.viewModelModule
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import rxhttp.wrapper.param.RxHttpPlugins
import splitties.init.injectAsAppCtx

class AppApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        isColdStart = true
        injectAsAppCtx()
        if (GlobalContext.getOrNull() == null) {
            startKoin { modules(viewModelModule, repositoryModule) }
        }
        // 每个请求带上用户 id
        RxHttpPlugins.setOnParamAssembly { it.addHeader("uid", SpUtils.getString("key_uid")) }
    }

    companion object {
        /** 进程启动后第一次进入首页之前为 true */
        var isColdStart = true
    }
}
