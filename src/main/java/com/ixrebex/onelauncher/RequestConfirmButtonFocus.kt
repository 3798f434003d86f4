/*
 * Moves focus to the confirm button through its focus requester.
 */
package com.ixrebex.onelauncher

import androidx.compose.ui.focus.FocusRequester

suspend fun requestConfirmButtonFocus(confirmButtonRequester: FocusRequester) {
    confirmButtonRequester.requestFocus()
}
