/*
 * Reads and writes SpUtils-backed values: the privacy-agreement flag and the last fetched config,
 * which is stored as Gson JSON.
 */
package com.zalroro.common.config

import com.google.gson.Gson
import com.zallario.base.utils.SpUtils
import com.zalroro.common.config.data.AppConfigRep

/**
 * 本地保存：隐私协议是否同意、上次拉到的配置
 */
internal object Preference {
    private const val KEY_APP_CONFIG_REP = "key_app_config_rep"

    fun isPrivacyAgree(): Boolean = SpUtils.getBoolean("SHOW_AGREMENT")

    /**
     * An empty stored string gives null, and so does JSON that Gson can't parse.
     */
    fun getAppConfigRep(): AppConfigRep? = SpUtils.getString(KEY_APP_CONFIG_REP).takeIf { it.isNotEmpty() }
        ?.let { runCatching { Gson().fromJson(it, AppConfigRep::class.java) }.getOrNull() }

    fun saveAppConfigRep(rep: AppConfigRep) = SpUtils.putString(KEY_APP_CONFIG_REP, Gson().toJson(rep))
}
