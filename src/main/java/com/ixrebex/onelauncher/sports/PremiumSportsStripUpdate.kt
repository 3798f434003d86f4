/*
 * Supplies an update callback that leaves the given view unchanged.
 */
package com.ixrebex.onelauncher.sports

import android.view.View

/**
 * No-op update hook.
 */
object PremiumSportsStripUpdate : (View) -> Unit {
    override fun invoke(view: View) = Unit
}
