/*
 * Holds one shelf theme text, empty by default.
 */
package com.zalroro.common.bean

data class ShelfThemeBean(val text: String = "")
