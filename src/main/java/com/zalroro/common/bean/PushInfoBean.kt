/*
 * Push setting held as an Int flag, 0 by default.
 */
package com.zalroro.common.bean

data class PushInfoBean(val enable: Int = 0)
