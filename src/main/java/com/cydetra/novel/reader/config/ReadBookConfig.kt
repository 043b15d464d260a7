/*
 * Keeps the reader's style in one Config object, which is parsed from JSON in SpUtils when this
 * object first loads and is written back only by save(). Font size, line spacing, page animation
 * and theme colors live in Config, while layout spacing is fixed in constants. The color getters
 * parse the stored strings on each read, so a changed Config field shows at the next redraw.
 * saveStyle() writes the same JSON to MMKV under its own key.
 */
package com.cydetra.novel.reader.config

import android.graphics.Color
import com.tencent.mmkv.MMKV
import com.zallario.base.utils.SpUtils
import com.cydetra.novel.reader.data.ReadThemeBean
import com.cydetra.novel.reader.ext.GSON

/**
 * Default palette whose strings feed every color default in Config.
 */
private val defaultColors = ReadThemeBean.Colors()

/**
 * 阅读样式：字号、行距、翻页方式和主题颜色存在 config 里（JSON 存本地），排版间距为固定值
 */
object ReadBookConfig {
    private const val CONFIG_KEY = "readConfig"

    /** 日间样式，夜间切回日间时读取 */
    const val DAY_STYLE_KEY = "dayStyleKey"

    // Read once; a missing or unparsable value falls back to a fresh Config(). The setters below
    // change only this object until save() runs.
    var config: Config = runCatching { GSON.fromJson(SpUtils.getString(CONFIG_KEY), Config::class.java) }.getOrNull() ?: Config()

    // Two full-width spaces put in front of each paragraph.
    const val paragraphIndent = "　　"
    /** 0、1 标题居中，2 不显示标题 */
    const val titleMode = 1
    const val titleSize = 4
    const val letterSpacing = 0.05f
    const val paragraphSpacing = 8
    const val titleTopSpacing = 16
    const val titleBottomSpacing = 12
    const val paddingLeft = 20
    const val paddingTop = 10
    const val paddingRight = 20
    const val paddingBottom = 10

    /** 0 仿真，1 覆盖，2 平移，3 滚动 */
    var pageAnim: Int
        get() = config.pageAnim
        set(value) { config.pageAnim = value }
    /** 10..20，排版时除以 10 */
    var lineSpacingExtra: Int
        get() = config.lineSpacingExtra
        set(value) { config.lineSpacingExtra = value }
    /** 字体文件路径，空为系统字体 */
    var textFont: String
        get() = config.textFont
        set(value) { config.textFont = value }
    val textSize get() = config.textSize
    val themeName get() = config.themeName
    // Plain field outside Config, so it is never saved and starts at 0 on each launch.
    var bgMeanColor = 0

    // Each read parses the stored string; a malformed value becomes black instead of throwing.
    val textColor get() = config.textColor.color()
    val fontTitle get() = config.fontTitle.color()
    val lightColor get() = config.lightColor.color()
    val tipColor get() = config.tipColor.color()
    val mostLightColor get() = config.mostLightColor.color()
    val mostTipColor get() = config.mostTipColor.color()
    val seekCancelColor get() = config.seekCancelColor.color()
    val seekbarBgColor get() = config.seekbarBgColor.color()
    val seekbarTextColor get() = config.seekbarTextColor.color()
    val seekbarLineColor get() = config.seekbarLineColor.color()
    val tint get() = config.tint.color()
    val highLight get() = config.highLight.color()
    val thumbColor get() = config.thumbColor.color()
    val settingItemBg get() = config.settingItemBg.color()
    val backgroundLight get() = config.backgroundLight.color()
    val background get() = config.background.color()
    val bookmarkBg get() = config.bookmarkBg.color()

    // Persists every Config field as one JSON string, including fields that have no getter here.
    fun save() = SpUtils.putString(CONFIG_KEY, GSON.toJson(config))

    // Writes to MMKV rather than SpUtils, so it does not overwrite the config saved by save().
    fun saveStyle() = MMKV.defaultMMKV().encode(DAY_STYLE_KEY, GSON.toJson(config))

    // Color.parseColor throws on bad input; runCatching turns that into Color.BLACK.
    private fun String.color() = runCatching { Color.parseColor(this) }.getOrDefault(Color.BLACK)

    // The fields are vars so the setters and Gson can fill them. Every parameter has a default,
    // which gives Config a no-argument constructor. readFooterBg starts as the default background
    // color.
    class Config(
        var themeName: String = "yellow", var textSize: Int = 18, var pageAnim: Int = 1,
        var lineSpacingExtra: Int = 12, var textFont: String = "",
        var textColor: String = defaultColors.font, var fontTitle: String = defaultColors.fontTitle, var lightColor: String = defaultColors.lightColor,
        var tipColor: String = defaultColors.tipColor, var mostLightColor: String = defaultColors.mostLightColor, var mostTipColor: String = defaultColors.mostTipColor,
        var seekCancelColor: String = defaultColors.seekCancelColor, var seekbarBgColor: String = defaultColors.seekbarBgColor,
        var seekbarTextColor: String = defaultColors.seekbarTextColor, var seekbarLineColor: String = defaultColors.seekbarLineColor,
        var tagBgColor: String = defaultColors.tagBgColor, var tagTextColor: String = defaultColors.tagTextColor, var backBtnColor: String = defaultColors.backBtnColor,
        var startReadStorkColor: String = defaultColors.startReadStorkColor, var readInsertBg: String = defaultColors.readInsertBg,
        var addBookMarkBg: String = defaultColors.addBookMarkBg, var tint: String = defaultColors.tint, var highLight: String = defaultColors.highLight,
        var fontSelected: String = defaultColors.fontSelected, var thumbColor: String = defaultColors.thumbColor, var settingItemBg: String = defaultColors.settingItemBg,
        var backgroundLight: String = defaultColors.backgroundLight, var textLight: String = defaultColors.textLight, var background: String = defaultColors.background,
        var bookmarkBg: String = defaultColors.bookmarkBg, var bookmarkImageColor: String = defaultColors.bookmarkImageColor,
        var readFooterBg: String = defaultColors.background, var readFooterBgType: Int = 1,
    )
}
