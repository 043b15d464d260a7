/*
 * Reads and writes typed values in the private preferences file app_sp, fetched from the
 * application context on each access. Writes use apply, so they return before reaching disk.
 */
package com.zallario.base.utils

import android.content.Context
import android.content.SharedPreferences
import com.zallario.base.base.BaseApplication

/**
 * 键值存储（SharedPreferences）
 */
object SpUtils {
    /**
     * Needs BaseApplication.context to be set first; otherwise the lateinit access throws.
     */
    private val sp: SharedPreferences
        get() = BaseApplication.context.getSharedPreferences("app_sp", Context.MODE_PRIVATE)

    /**
     * Also falls back to def when the stored string is null.
     */
    fun getString(key: String, def: String = ""): String = sp.getString(key, def) ?: def
    fun putString(key: String, value: String) = sp.edit().putString(key, value).apply()

    fun getBoolean(key: String, def: Boolean = false): Boolean = sp.getBoolean(key, def)
    /** 未保存过时为 true */
    fun getBooleanTrue(key: String): Boolean = sp.getBoolean(key, true)
    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun getInt(key: String, def: Int = 0): Int = sp.getInt(key, def)
    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    fun getLong(key: String, def: Long = 0L): Long = sp.getLong(key, def)
    fun putLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()
}
