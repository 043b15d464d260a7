/*
 * Holds a single immutable channel number.
 */
package com.zalroro.common.bean

data class UserChannelBean (val channel:Int)
