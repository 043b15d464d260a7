/*
 * Holds the current AppConfig, starting from a default instance until setAppConfig replaces it.
 */
package com.zalroro.peanut.videoAd.manager

import com.zalroro.common.bean.AppConfig

/**
 * 服务端下发的应用配置，拉到之前用默认值
 */
object TaskConfigManager {
    private var config = AppConfig()

    fun getAppConfig(): AppConfig = config

    fun setAppConfig(config: AppConfig) {
        this.config = config
    }
}
