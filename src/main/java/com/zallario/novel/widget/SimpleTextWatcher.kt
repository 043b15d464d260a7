/*
 * All three TextWatcher callbacks default to no-ops, so an anonymous subclass can override just
 * one, such as afterTextChanged.
 */
package com.zallario.novel.widget

import android.text.Editable
import android.text.TextWatcher

/**
 * 空实现的 TextWatcher，只重写用到的回调
 */
abstract class SimpleTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(text: Editable?) {}
}
