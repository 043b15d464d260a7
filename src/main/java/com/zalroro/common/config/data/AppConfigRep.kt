package com.zalroro.common.config.data

import com.google.gson.JsonObject

/**
 * 服务端下发的原始配置：版本号和各模块的配置
 */
data class AppConfigRep(
    val version: String? = null,
    val app: JsonObject? = null,
)
