/*
 * Each module supplies its key, header key and local version, and decodes its own slice.
 */
package com.zalroro.common.config.modules

import com.zalroro.common.config.data.AppConfigRep

/**
 * 一个配置模块：从下发的配置里解出自己那一份
 */
interface IConfigModule {
    val key: String
    val headerKey: String
    val localVersion: Any

    fun decodeData(rep: AppConfigRep): Any?
}
