package com.ixrebex.onelauncher.sports

import android.content.Context
import android.view.View

/**
 * Creates a [PremiumSportsStrip] for the given context.
 */
object PremiumSportsStripFactory : (Context) -> View {
    /**
     * Each call builds a new strip bound to the given context.
     */
    override fun invoke(context: Context): View = PremiumSportsStrip(context)
}
