/*
 * Wraps one shared Gson. fromJson turns any parse exception into null instead of throwing.
 */
package com.zalroro.common.util

import com.google.gson.Gson

/**
 * 书籍等对象与 JSON 互转（存本地用）；解不开时返回 null
 */
object BookJsonUtils {
    private val gson = Gson()

    fun toJson(any: Any?): String = gson.toJson(any)

    fun <T> fromJson(json: String, cls: Class<T>): T? = runCatching { gson.fromJson(json, cls) }.getOrNull()
}
