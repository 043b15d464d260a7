/*
 * Shows a toast when a connectivity broadcast arrives and the device has no connected active
 * network.
 */
package com.zallario.novel.app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.zallario.base.utils.ToastUtil
import com.zallario.novel.R

/**
 * 网络变化：断网时提示
 */
class NetworkChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network gives null, which also counts as disconnected; a connected network
        // shows nothing.
        if (cm.activeNetworkInfo?.isConnected != true) {
            ToastUtil.toast(context.getString(R.string.network_disconnected))
        }
    }
}
