/*
 * Holds a single nullable illustration_ad_space_page value, null by default.
 */
package com.zalroro.common.bean

data class IllustrationNotClickConfig(val illustration_ad_space_page: Int? = null)
