/*
 * Sends a device registration id to the server for push settings. The id is a random UUID created
 * on the first call and kept in preferences.
 */
package com.zallario.novel.app.push

import android.content.Context
import com.zallario.base.utils.SpUtils
import com.zallario.novel.app.repo.AppRepository
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext
import java.util.UUID

/**
 * 推送：注册拿到 registration id 后向服务端取推送配置。
 * 这里没有推送服务，注册是一个替身：本机生成一次 id 并保存
 */
object PushManager {
    private const val KEY_REG_ID = "key_push_reg_id"

    fun initRegistrationId(context: Context) {
        val regId = SpUtils.getString(KEY_REG_ID).ifEmpty { UUID.randomUUID().toString().also { SpUtils.putString(KEY_REG_ID, it) } }
        MainScope().launch {
            // Errors are swallowed and the results are not used.
            GlobalContext.get().get<AppRepository>().fetchPushInfo(regId).catch { }.collect { }
        }
    }
}
