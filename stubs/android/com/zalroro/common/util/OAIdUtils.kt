package com.zalroro.common.util

import android.content.Context
import com.zallario.base.utils.SpUtils
import config.AppState
import java.util.UUID

/**
 * Stand-in for the device advertising-id (OAID) lookup. That id comes from a device service this
 * host does not have, so the stand-in makes one once (a random UUID), keeps it in SpUtils, sets
 * AppState.oaId and tells the caller the lookup is over.
 */
object OAIdUtils {
    fun updateOadId(context: Context, onDone: () -> Unit) {
        AppState.oaId = SpUtils.getString("key_oaid").ifEmpty { UUID.randomUUID().toString().also { SpUtils.putString("key_oaid", it) } }
        onDone()
    }
}
