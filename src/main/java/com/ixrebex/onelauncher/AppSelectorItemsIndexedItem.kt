/*
 * Draws one app tile in a lazy grid. The entry at the given index is cast to AppConfig and shown
 * as its installed icon above a one-line name. Tapping the tile passes that AppConfig to
 * onAppSelected. Sizes come from metrics, so tiles scale with it, and the first tile also carries
 * the shared focusRequester.
 */
package com.ixrebex.onelauncher

import android.content.Context

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.ixrebex.onelauncher.data.model.AppConfig

internal class AppSelectorItemsIndexedItem(
    private val items: List<Any?>,
    private val focusRequester: FocusRequester,
    private val metrics: DraftMetrics,
    private val onAppSelected: (AppConfig) -> Unit,
    private val context: Context,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // A null entry, or one that is not an AppConfig, makes this cast throw.
        val app = items[index] as AppConfig
        // Only the first tile takes the initial focus
        val modifier = Modifier
            .then(if (index == 0) Modifier.focusRequester(focusRequester) else Modifier)
            .focusBorder(metrics, 18f)
            .clip(RoundedCornerShape(metrics.dp(18f)))
        // Keyed on onAppSelected and app, so the click lambda is rebuilt only when either changes.
        val onClick = remember(onAppSelected, app) { { onAppSelected(app) } }
        // Modifier order matters here. clickable comes after the clip, so the ripple and the touch
        // area are rounded. background comes before padding, so the tint covers the padded area as
        // well.
        Column(
            modifier = modifier
                .clickable(onClick = onClick)
                .background(Color.White.copy(alpha = 0.06f))
                .padding(metrics.dp(14f)),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The icon model is fetched by package name on every composition of the tile, and Coil
            // then loads it asynchronously.
            AsyncImage(
                model = getInstalledAppIcon(context, app.packageName),
                contentDescription = null,
                modifier = Modifier
                    .size(metrics.dp(65f))
                    .clip(RoundedCornerShape(metrics.dp(14f))),
            )
            // Fixed 8.dp rather than a metrics value, so this gap does not scale.
            Spacer(Modifier.height(8.dp))
            Text(
                text = app.name,
                color = Color.White,
                fontSize = metrics.sp(17f),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}
