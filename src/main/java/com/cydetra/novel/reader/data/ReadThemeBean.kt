/*
 * Describes a reader theme as names, a color palette, an optional footer background and a
 * background image. Colors fills its unset entries from the three base colors, so a theme can be
 * declared with just those.
 */
package com.cydetra.novel.reader.data

/**
 * 阅读主题：名称、颜色、页脚背景和背景图
 */
data class ReadThemeBean(
    val themeName: String = "",
    val themeNameDes: String? = null,
    val colors: Colors = Colors(),
    val readFooterBg: String? = null,
    val bg: Bg = Bg(),
) {
    /**
     * Declared in the body, so it is left out of equals, hashCode, copy and toString.
     */
    var isSelect = false

    data class Bg(val image: String? = null)

    /** 颜色串（#RRGGBB 或 #AARRGGBB）；只给背景、文字、浅色三种时其余由它们推出 */
    data class Colors(
        val background: String = "#F5EBCD", val font: String = "#3F300F", val lightColor: String = "#8C7A55",
        val fontTitle: String = font, val tipColor: String = font, val mostLightColor: String = alpha("99", lightColor),
        val mostTipColor: String = alpha("99", font), val seekCancelColor: String = lightColor,
        val seekbarBgColor: String = alpha("33", lightColor), val seekbarTextColor: String = font,
        val seekbarLineColor: String = lightColor, val tagBgColor: String = alpha("1A", font), val tagTextColor: String = font,
        val backBtnColor: String = font, val startReadStorkColor: String = font, val readInsertBg: String = background,
        val addBookMarkBg: String = background, val tint: String = alpha("1A", font), val highLight: String = "#ED3F40",
        val fontSelected: String = "#ED3F40", val thumbColor: String = font, val settingItemBg: String = alpha("1A", font),
        val backgroundLight: String = background, val textLight: String = lightColor, val bookmarkBg: String = background,
        val bookmarkImageColor: String = lightColor,
    )
}

/**
 * Puts the given alpha byte in front of the last six hex digits, so alpha("99", "#8C7A55") gives
 * "#998C7A55". An #AARRGGBB input loses its own alpha.
 */
private fun alpha(a: String, color: String) = "#$a${color.takeLast(6)}"
