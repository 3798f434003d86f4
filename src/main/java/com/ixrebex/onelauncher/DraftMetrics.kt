package com.ixrebex.onelauncher

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Sizes from a 1920-px-wide draft, scaled to a screen screenWidthDp wide. */
class DraftMetrics(screenWidthDp: Float) {
    private val scale = screenWidthDp / 1920f

    fun dp(value: Float): Dp = (value * scale).dp

    fun sp(value: Float): TextUnit = (value * scale).sp
}
