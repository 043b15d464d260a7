package com.zalroro.common.util

import android.content.Context

/**
 * Stand-in for the device advertising-id (OAID) lookup. That id comes from a device service this
 * host does not have, so AppState.oaId is left as it is and the caller is told the lookup is over.
 */
object OAIdUtils {
    fun updateOadId(context: Context, onDone: () -> Unit) {
        onDone()
    }
}
