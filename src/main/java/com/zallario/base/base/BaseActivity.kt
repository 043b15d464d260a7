/*
 * Activity base that offers a toast shortcut and a hook, true by default, asking whether a splash
 * ad may show on return from background.
 */
package com.zallario.base.base

import androidx.appcompat.app.AppCompatActivity
import com.zallario.base.utils.ToastUtil

open class BaseActivity : AppCompatActivity() {

    fun showToast(msg: String) {
        ToastUtil.toast(msg)
    }

    /**
     * 从后台回到前台时是否展示开屏广告，开屏页自身返回 false
     */
    open fun needDisplayBackgroundSplashAd(): Boolean = true
}
