/*
 * Builds the launcher's home screen. onCreate starts the cache, gets the LauncherViewModel, copies
 * each new banner list into TmdbBannerOverlay, asks for the config for this device's ANDROID_ID
 * and hands the ViewModel to HomeScreen. HomeScreen collects launcherData and currentTime as state
 * and lays out, from top to bottom, the app name and clock, an optional banner row, the native
 * sports strip, four menu entries and a seven-column grid of usable apps. MenuEntry is the
 * focusable text button that PlansActivity reuses.
 */
package com.ixrebex.onelauncher

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import coil.compose.AsyncImage
import com.ixrebex.onelauncher.cache.LauncherCache
import com.ixrebex.onelauncher.data.model.AppConfig
import com.ixrebex.onelauncher.diagnostics.DiagnosticsActivity
import com.ixrebex.onelauncher.retro.RetroGamesActivity
import com.ixrebex.onelauncher.sports.PremiumSportsStripFactory
import com.ixrebex.onelauncher.sports.PremiumSportsStripUpdate
import com.ixrebex.onelauncher.sports.SportsActivity
import com.ixrebex.onelauncher.tmdb.BannerImageLoader
import com.ixrebex.onelauncher.tmdb.TmdbBannerOverlay
import com.ixrebex.onelauncher.ui.viewmodel.LauncherViewModel
import kotlinx.coroutines.launch

/** The launcher's home: the panel's config for this device, its banners, the sports strip and the app grid. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cache comes first: the ViewModel starts from the last accepted config.
        LauncherCache.init(this)
        val viewModel = ViewModelProvider(this)[LauncherViewModel::class.java]
        // The collection lasts as long as the activity's lifecycle scope. Every launcherData value
        // reaches TmdbBannerOverlay, and a null value passes null banners.
        lifecycleScope.launch {
            viewModel.launcherData.collect { TmdbBannerOverlay.setBanners(it?.dynamicBanners) }
        }
        // ANDROID_ID can be null, and an empty device id is then sent.
        viewModel.fetchConfig(Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: "")
        setContent { HomeScreen(viewModel) }
    }
}

@Composable
private fun HomeScreen(viewModel: LauncherViewModel) {
    val context = LocalContext.current
    // Both flows are read as Compose state, so every clock update recomposes HomeScreen.
    val data by viewModel.launcherData.collectAsState()
    val time by viewModel.currentTime.collectAsState()
    // The metrics are rebuilt on each recomposition from the current width. A 960dp-wide screen
    // gives a scale of 960 / 1920 = 0.5, so metrics.dp(60f) becomes 30dp.
    val metrics = DraftMetrics(LocalConfiguration.current.screenWidthDp.toFloat())
    // Filtered when the config changes, not on every clock tick.
    val apps = remember(data) { data?.appGrid.orEmpty().filter { AppVisibilityFilter.isUsable(context, it) } }
    // getLaunchIntent returns null for a package that has neither a launcher intent nor a leanback
    // one, and the tap then does nothing.
    val onLaunchApp: (AppConfig) -> Unit = { app ->
        getLaunchIntent(context, app.packageName)?.let { context.startActivity(it) }
    }
    // Remembered so that the same requester survives recompositions. It is attached to the grid
    // and asked for focus by the first tile.
    val gridFocus = remember { FocusRequester() }
    Column(Modifier.fillMaxSize().background(Color(0xFF06131B)).padding(metrics.dp(60f), metrics.dp(36f))) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Until the config arrives, data is null and the title is empty. weight(1f) gives the
            // title the remaining width, which pushes the clock to the right edge.
            Text(data?.config?.appName ?: "", color = Color.White, fontSize = metrics.sp(40f), modifier = Modifier.weight(1f))
            Text(time, color = Color.White, fontSize = metrics.sp(56f))
        }
        // The banner row shows when showBanner is true or unknown, that is, when data, config or
        // the flag is null. Only an explicit false hides it.
        if (data?.config?.showBanner != false) {
            Row(
                Modifier.padding(vertical = metrics.dp(20f)).horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(metrics.dp(24f))
            ) {
                // Each banner is cropped to 880 by 380 draft pixels in a horizontally scrolling
                // row. Its drawing goes through a TmdbBannerOverlay built from that banner's URL.
                data?.dynamicBanners.orEmpty().forEach { banner ->
                    AsyncImage(
                        model = BannerImageLoader.model(banner.imageUrl),
                        contentDescription = banner.title,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .size(metrics.dp(880f), metrics.dp(380f))
                            .drawWithContent(TmdbBannerOverlay(banner.imageUrl))
                    )
                }
            }
        }
        // The sports strip is a classic View hosted in Compose at a fixed height of 110 draft
        // pixels. The factory and update objects are passed in as its lambdas.
        AndroidView(
            factory = PremiumSportsStripFactory,
            modifier = Modifier.fillMaxWidth().height(metrics.dp(110f)),
            update = PremiumSportsStripUpdate
        )
        Row(Modifier.padding(vertical = metrics.dp(20f)), horizontalArrangement = Arrangement.spacedBy(metrics.dp(24f))) {
            // Null event, home and away values open the sports page with no game highlighted,
            // because SportsActivity skips empty extras.
            MenuEntry("ESPORTES", metrics) { SportsActivity.open(context, null, null, null) }
            MenuEntry("JOGOS RETRÔ", metrics) { RetroGamesActivity.open(context) }
            MenuEntry("PLANOS", metrics) { context.startActivity(Intent(context, PlansActivity::class.java)) }
            MenuEntry("DIAGNÓSTICO", metrics) { DiagnosticsActivity.open(context) }
        }
        // weight(1f) gives the grid the height left after the rows above it, so the grid scrolls
        // inside that space.
        LazyVerticalGrid(columns = GridCells.Fixed(7), modifier = Modifier.weight(1f).focusRequester(gridFocus)) {
            // The count comes from the filtered apps, and each tile reads from the same list by
            // index.
            items(
                count = apps.size,
                key = BottomAppsAreaItemsKey({ (it as AppConfig).packageName }, apps),
                contentType = BottomAppsAreaItemsContentType(BottomAppsAreaItemsNullKey, apps)
            ) { index ->
                InstalledAppGridItem(index, apps, metrics, onLaunchApp, context)
                // Focus starts on the app grid once its first tile exists.
                if (index == 0) LaunchedEffect(Unit) { gridFocus.requestFocus() }
            }
        }
    }
}

/** A focusable text entry, in the style of the app tiles. */
@Composable
internal fun MenuEntry(label: String, metrics: DraftMetrics, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Modifier order matters here. focusBorder comes before clickable, so its focus listener sees
    // the clickable's focus, and it sits outside clip, so the border is not clipped. The
    // background and padding come after clickable, so the whole padded tile is the click target.
    Text(
        label,
        color = Color.White,
        fontSize = metrics.sp(26f),
        modifier = modifier
            .focusBorder(metrics, 16f)
            .clip(RoundedCornerShape(metrics.dp(16f)))
            .clickable(onClick = onClick)
            .background(Color(0xFF1B2B38))
            .padding(metrics.dp(28f), metrics.dp(14f))
    )
}
