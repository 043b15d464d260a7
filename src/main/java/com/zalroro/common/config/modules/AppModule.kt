/*
 * Config module under key "app". decodeData returns the raw app JsonObject, or null when it is
 * absent.
 */
package com.zalroro.common.config.modules

import com.zalroro.common.config.data.AppConfigRep

/** 应用模块：取下发配置里的 app 部分 */
class AppModule : IConfigModule {
    override val key = "app"
    override val headerKey = "config-app-version"
    override val localVersion: Any = 1

    override fun decodeData(rep: AppConfigRep): Any? = rep.app
}
