/*
 * Stand-in for Tencent MMKV: its native library is built for Android devices and cannot load under
 * Robolectric. The members called, kept in the app's SharedPreferences.
 */
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import splitties.init.appCtx

class MMKV private constructor(private val sp: SharedPreferences) {

    fun decodeString(key: String): String? = sp.getString(key, null)

    fun encode(key: String, value: String?): Boolean = sp.edit().putString(key, value).commit()

    companion object {
        @JvmStatic
        fun defaultMMKV(): MMKV = MMKV(appCtx.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE))
    }
}
