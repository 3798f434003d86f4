/*
 * Draws a border 6 draft pixels wide, scaled through DraftMetrics, that is amber while the
 * modified element or a child of it has focus and transparent otherwise. Because the modifier is
 * composed, each call site keeps its own focused flag.
 */
package com.ixrebex.onelauncher

import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color

/** A border that shows while the element after it in the chain has the remote's focus. */
fun Modifier.focusBorder(metrics: DraftMetrics, radius: Float): Modifier = composed {
    var focused by remember { mutableStateOf(false) }
    // hasFocus is used instead of isFocused, so the border also stays on while a child holds
    // focus.
    onFocusChanged { focused = it.hasFocus }
        .border(
            width = metrics.dp(6f),
            color = if (focused) Color(0xFFFFD54F) else Color.Transparent,
            shape = RoundedCornerShape(metrics.dp(radius))
        )
}
