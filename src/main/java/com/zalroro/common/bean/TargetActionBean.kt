/*
 * Serializable pair of an integer type and a nullable string value.
 */
package com.zalroro.common.bean

import java.io.Serializable

data class TargetActionBean(
    val type: Int,
    val value: String?

): Serializable

{}
