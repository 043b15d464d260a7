/*
 * Loads app configuration, first from a saved response and then from the network, and builds an
 * AppConfig in which each registered module decodes its own entry. load() runs on an IO coroutine:
 * it reads the privacy flag, decodes any saved AppConfigRep, then starts a network check. A
 * successful check parses the returned JSON, rebuilds the config and saves the response, so the
 * next load starts from it.
 */
package com.zalroro.common.config

import com.google.gson.Gson
import com.zalroro.common.config.data.AppConfig
import com.zalroro.common.config.data.AppConfigRep
import com.zalroro.common.config.modules.AppModule
import com.zalroro.common.config.modules.IConfigModule
import com.zalroro.common.config.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ConfigManager {

    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Both decodeData and the header map walk this list; only AppModule is registered.
     */
    private val modules: MutableList<IConfigModule> = mutableListOf<IConfigModule>().apply {
        add(AppModule())
    }

    var hasAgree = false
    /**
     * Stays null until the first decodeData call.
     */
    internal var _appConfig: AppConfig? = null
    val appConfig get() = _appConfig

    private suspend fun loadCoroutine() {
        hasAgree = Preference.isPrivacyAgree()
        Logger.log("loadCoroutine: rep: ${Preference.getAppConfigRep()}")
        // The saved response is decoded before the network reply arrives; with nothing saved,
        // appConfig stays null.
        Preference.getAppConfigRep()?.let {
            Logger.log("loadCoroutine not null")
            Logger.log("loadCoroutine: clazz: ${it::class.java}")
            Logger.log("loadCoroutine: clazz: $it")
            decodeData(it)
        }
        innerCheckVersion("1", "", "")
    }

    fun load() {
        scope.launch { loadCoroutine() }
    }

    /**
     * Builds a new map on each call, e.g. one module with localVersion 3 gives {headerKey: "3"}.
     */
    fun getHeaderVersionMap(): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            modules.forEach {
                put(it.headerKey, "${it.localVersion}")
            }
        }
    }

    private suspend fun checkVersionCoroutine(version: String, key: String, downloadPath: String) {
        Logger.log("checkVersionCoroutine: ")
        Logger.log("checkVersionCoroutine: ${Gson().toJson(modules)}")
        innerCheckVersion(version, key, downloadPath)
    }

    /**
     * Returns at once; appConfig changes later, when the response arrives.
     */
    fun checkVersion(version: String, key: String, downloadPath: String) {
        Logger.log("checkVersion: agree: $hasAgree, $version, $key")
        scope.launch { checkVersionCoroutine(version, key, downloadPath) }
    }


    private fun innerCheckVersion(version: String, key: String, downloadPath: String) {
        HttpRequestV3.checkVersion(TxtApp.context, downloadPath, "0") { resp ->
            Logger.log("checkVersion: $resp")
            // A null response or a nonzero e leaves both the in-memory and the saved config
            // unchanged.
            if (resp != null) {
                if (resp.e != 0) {
                    Logger.log("checkVersion: code: ${resp.e}, ${resp.msg}")
                    return@checkVersion
                }
                val config = resp.data.appConfig
                Logger.log("innerCheckVersion: config: $config")
                // Unparsable JSON returns before decode and save, so the saved copy is kept.
                val rep: AppConfigRep = try {
                    Gson().fromJson(config, AppConfigRep::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    return@checkVersion
                }
                Logger.log("innerCheckVersion: rep: $rep")
                decodeData(rep)
                Preference.saveAppConfigRep(rep)
            } else {
                Logger.log("checkVersion: fail")
            }
        }
    }

    /**
     * Readers keep the previous config until every module has filled its key; a duplicate module
     * key keeps the last value.
     */
    private fun decodeData(rep: AppConfigRep) {
        val config = AppConfig()
        modules.forEach {
            config.config[it.key] = it.decodeData(rep)
        }
        _appConfig = config
    }
}
