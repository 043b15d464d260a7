/* Stand-in for JetpackMvvm's toJson extension (the library is not served here). */
package me.hgj.jetpackmvvm.ext.util

import com.google.gson.Gson

fun Any?.toJson(): String = Gson().toJson(this)
