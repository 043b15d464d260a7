/*
 * Turns time and battery broadcasts into bus events. The filter must be used when registering,
 * since time ticks only reach receivers registered at runtime.
 */
package com.cydetra.novel.reader.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 时间和电量广播，转成总线事件 timeChanged（HH:mm）和 batteryChanged（电量）
 */
class TimeBatteryReceiver : BroadcastReceiver() {
    val filter = IntentFilter().apply {
        addAction(Intent.ACTION_TIME_TICK)
        addAction(Intent.ACTION_TIME_CHANGED)
        addAction(Intent.ACTION_BATTERY_CHANGED)
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_BATTERY_CHANGED) {
            // Posts -1 when the level extra is missing.
            EventBus.with<Int>("batteryChanged").post(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1))
        } else {
            // Formats the current clock rather than a value from the intent, so a tick or a manual
            // change both post the present time.
            EventBus.with<String>("timeChanged").post(SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date()))
        }
    }
}
