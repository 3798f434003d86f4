/*
 * Draws one cell of a lazy grid of installed apps. The cell shows the app's icon, loaded
 * asynchronously from its package name, above a one-line centered name. The whole cell is
 * clickable and passes its item to the launch callback.
 */
package com.ixrebex.onelauncher

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.ixrebex.onelauncher.data.model.AppConfig

@Composable
fun LazyGridItemScope.InstalledAppGridItem(
    index: Int,
    items: List<AppConfig>,
    metrics: DraftMetrics,
    onLaunchApp: (AppConfig) -> Unit,
    context: Context
) {
    // Indexes the list directly, so index must be a valid position in items or this throws
    // IndexOutOfBoundsException.
    val item = items[index]
    // Modifier order matters here. The focus border and clip come before clickable, so the click
    // feedback stays inside the 24-unit rounded shape. Padding comes last, so it sits inside the
    // clickable area.
    Column(
        modifier = Modifier
            .focusBorder(metrics, 24f)
            .clip(RoundedCornerShape(metrics.dp(24f)))
            .clickable { onLaunchApp(item) }
            .padding(metrics.dp(15f)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon size scales through metrics, but its 22.dp corner radius is fixed and does not
        // scale.
        AsyncImage(
            model = getInstalledAppIcon(context, item.packageName),
            contentDescription = null,
            modifier = Modifier
                .size(metrics.dp(110f))
                .clip(RoundedCornerShape(22.dp)),
        )
        Spacer(Modifier.height(10.dp))
        // A long name is cut to a single line with an ellipsis, so it cannot make the cell taller.
        Text(
            item.name,
            color = Color.White,
            fontSize = metrics.sp(20f),
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
