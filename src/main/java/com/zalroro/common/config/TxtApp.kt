/*
 * Shorthand for the application context held by BaseApplication.
 */
package com.zalroro.common.config

import android.content.Context
import com.zallario.base.base.BaseApplication

internal object TxtApp {
    val context: Context
        get() = BaseApplication.context
}
