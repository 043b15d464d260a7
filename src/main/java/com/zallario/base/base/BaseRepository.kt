/*
 * Empty open base class that repositories extend.
 */
package com.zallario.base.base

open class BaseRepository
