/*
 * Moves focus to a plan's requester only when that plan is first (index 0).
 */
package com.ixrebex.onelauncher

import androidx.compose.ui.focus.FocusRequester

suspend fun requestPlanFocus(index: Int, planFocusRequester: FocusRequester) {
    if (index == 0) {
        planFocusRequester.requestFocus()
    }
}
