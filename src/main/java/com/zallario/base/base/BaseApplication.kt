/*
 * Application base that stores itself as the global context on creation and registers
 * ActivityStackManager, so every later activity is tracked.
 */
package com.zallario.base.base

import android.app.Application
import android.content.Context
import com.zallario.base.utils.ActivityStackManager

/**
 * 应用基类：保存全局 Context，并登记 Activity 栈
 */
open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
        registerActivityLifecycleCallbacks(ActivityStackManager)
    }

    companion object {
        lateinit var context: Context
    }
}
