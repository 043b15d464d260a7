/*
 * Subscribes a lifecycle owner to an event bus key, passing the reified type as the value class
 * and itself as owner.
 */
package com.zallario.base.extension

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import eventbus.EventBus

/**
 * 在当前生命周期内订阅事件总线上的 key
 */
inline fun <reified T> LifecycleOwner.observeEvent(key: String, crossinline block: (T) -> Unit) {
    EventBus.get(key, T::class.java).observe(this, Observer { block(it) })
}
