/*
 * Lets the user pick the installed app that handles sports. It lists apps that have a launcher or
 * TV launcher entry, keeps those that AppVisibilityFilter accepts, and shows them in a six-column
 * grid. On a choice it stores the package and label in V31Preferences, confirms with a toast and
 * closes. The list is built once in onCreate before setContent, so it does not change while the
 * screen is open. The grid's key, span, content type and item content come from AppSelector
 * helpers given the same list, with choose as the callback.
 */
package com.ixrebex.onelauncher.v31

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import com.ixrebex.onelauncher.AppSelectorItemsIndexedContentType
import com.ixrebex.onelauncher.AppSelectorItemsIndexedItem
import com.ixrebex.onelauncher.AppSelectorItemsIndexedKey
import com.ixrebex.onelauncher.AppSelectorItemsIndexedSpan
import com.ixrebex.onelauncher.AppVisibilityFilter
import com.ixrebex.onelauncher.DraftMetrics
import com.ixrebex.onelauncher.data.model.AppConfig

/** Escolha do app que abre os canais esportivos: a grade "AppSelector" dos apps instalados. */
class SportsAppPickerActivity : ComponentActivity() {
    companion object {
        /**
         * JvmStatic lets Java callers call SportsAppPickerActivity.open directly.
         */
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, SportsAppPickerActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The package manager is queried on the main thread once for each creation of the
        // activity.
        val apps = installedApps().filter { AppVisibilityFilter.isUsable(this, it) }
        setContent {
            val metrics = DraftMetrics(LocalConfiguration.current.screenWidthDp.toFloat())
            val focusRequester = remember { FocusRequester() }
            // Built in setContent and called for each grid index. It receives the focus requester
            // that the effect below asks for focus.
            val item = AppSelectorItemsIndexedItem(apps, focusRequester, metrics, ::choose, this)
            Column(Modifier.fillMaxSize().background(Color(0xFF06131B)).padding(metrics.dp(60f))) {
                Text("ESCOLHA O APP DOS ESPORTES", color = Color.White, fontSize = metrics.sp(34f))
                LazyVerticalGrid(
                    columns = GridCells.Fixed(6),
                    modifier = Modifier.padding(top = metrics.dp(30f)),
                    horizontalArrangement = Arrangement.spacedBy(metrics.dp(20f)),
                    verticalArrangement = Arrangement.spacedBy(metrics.dp(20f)),
                ) {
                    items(
                        count = apps.size,
                        key = AppSelectorItemsIndexedKey({ _, app -> (app as AppConfig).packageName }, apps),
                        span = AppSelectorItemsIndexedSpan({ _, _ -> GridItemSpan(1) }, apps),
                        contentType = AppSelectorItemsIndexedContentType(apps),
                    ) { index -> item(this, index) }
                }
            }
            LaunchedEffect(Unit) {
                // With no apps there is nothing to focus, so the focus request is skipped.
                if (apps.isNotEmpty()) focusRequester.requestFocus()
            }
        }
    }

    /** Apps com entrada no launcher ou no launcher de TV, um por pacote. */
    private fun installedApps(): List<AppConfig> =
        listOf(Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_LEANBACK_LAUNCHER)
            .flatMap { packageManager.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(it), 0) }
            .map { AppConfig(it.loadLabel(packageManager).toString(), it.activityInfo.packageName) }
            .distinctBy { it.packageName }

    /**
     * The saved package becomes the fallback that launchSportsApp tries when a channel names no
     * package that can be opened.
     */
    private fun choose(app: AppConfig) {
        V31Preferences.setSportsApp(this, app.packageName, app.name)
        Toast.makeText(this, "App dos esportes: " + app.name, Toast.LENGTH_SHORT).show()
        finish()
    }
}
