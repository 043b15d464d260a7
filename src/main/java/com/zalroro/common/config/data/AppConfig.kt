/*
 * Mutable map of decoded configs, keyed by each module's key.
 */
package com.zalroro.common.config.data

/**
 * 各配置模块解出的配置，按模块 key 存放
 */
class AppConfig {
    val config: MutableMap<String, Any?> = mutableMapOf()
}
