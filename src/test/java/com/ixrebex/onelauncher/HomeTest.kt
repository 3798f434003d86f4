/*
 * Runs two tests against the panel stub. The first reads the launcher config through NetworkClient
 * directly. The second drives MainActivity through an online start, an app launch, an offline
 * start served from LauncherCache, and a cached config with banners switched off. The second test
 * relies on its order: the cache filled by startHome is what the offline activity shows, and the
 * edited response saved later is what the last activity shows.
 */
package com.ixrebex.onelauncher

import android.content.ComponentName
import com.google.gson.Gson
import com.ixrebex.onelauncher.cache.LauncherCache
import com.ixrebex.onelauncher.data.api.NetworkClient
import com.ixrebex.onelauncher.data.model.LauncherResponse
import com.ixrebex.onelauncher.tmdb.TmdbBannerOverlay
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class HomeTest {
    @Test
    fun networkClientReadsThePanelsLauncherConfig() {
        TestDevice.setUp()
        val response = runBlocking { NetworkClient.instance.getLauncherConfig("tv-sala-01") }
        assertEquals("success", response.status)
        assertEquals("VUZEBOX", response.config.appName)
        assertTrue(response.config.showBanner)
        // Index 2 names a package the second test never installs; there the home is expected not
        // to show "Não Instalado".
        assertEquals("com.example.missing", response.appGrid[2].packageName)
        val banner = response.dynamicBanners!![1]
        assertEquals("tv", banner.mediaType)
        assertEquals(8.1, banner.rating, 0.0)
        // The stub replaces "$BASE/" in its data with its own address, so banner URLs begin with
        // the panel URL property set by TestDevice.startPanel.
        assertEquals(System.getProperty("onelauncher.panel.url") + "banner.png?id=2", banner.imageUrl)
        // An empty device id makes the stub answer {"status":"error"}, and the client is expected
        // to return that status instead of throwing.
        assertEquals("error", runBlocking { NetworkClient.instance.getLauncherConfig("") }.status)
    }

    @Test
    fun homeShowsThePanelsConfigLaunchesAnAppAndStartsOfflineFromTheCache() {
        TestDevice.setUp()
        TestDevice.installApp("com.example.tv")
        TestDevice.installApp("com.example.movies")
        val home = TestDevice.startHome()
        val texts = TestDevice.texts(home)
        // A text shaped like HH:MM is expected somewhere on the home, whatever the current time.
        assertTrue(texts.any { it.matches(Regex("\\d\\d:\\d\\d")) })
        assertTrue(texts.toString(), texts.containsAll(listOf("VUZEBOX", "A Grande Final", "Vida de Bairro", "TV Ao Vivo", "Filmes")))
        assertFalse("Não Instalado" in texts)
        assertEquals(2, TmdbBannerOverlay.getBannerCount())
        // TestDevice.setUp leaves the device out of touch mode, so a Compose element holds focus,
        // expected to be the "TV Ao Vivo" tile.
        assertEquals("TV Ao Vivo", TestDevice.focusedText(home))

        TestDevice.click(home, "Filmes")
        // installApp registered "<package>.MainActivity" with a MAIN filter, so the launch intent
        // is expected to name that component.
        assertEquals(ComponentName("com.example.movies", "com.example.movies.MainActivity"), TestDevice.nextStartedActivity()?.component)

        TestDevice.stopPanel()
        // With the panel stopped the fetch fails, so these texts can only come from what
        // LauncherCache kept from startHome.
        val offline = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestDevice.waitUntil("the failed fetch") { LauncherCache.getLastError().isNotEmpty() }
        assertTrue(TestDevice.texts(offline).containsAll(listOf("A Grande Final", "TV Ao Vivo", "Filmes")))
        // Last success and last error survive a restart.
        LauncherCache.init(RuntimeEnvironment.getApplication())
        // Both values must hold together: the success time from the first fetch and the error from
        // the offline fetch.
        assertTrue(LauncherCache.getLastSuccess() > 0 && LauncherCache.getLastError().isNotEmpty())

        // show_banner=false hides the banners.
        val json = File("stubs/launcher.json").readText().replace("\"show_banner\": true", "\"show_banner\": false")
        // The panel is still stopped, so the next MainActivity can show only this saved response.
        LauncherCache.save(Gson().fromJson(json, LauncherResponse::class.java))
        val noBanners = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // No condition marks this state, so three frames give the composition time to settle
        // before reading.
        TestDevice.pump(3)
        assertTrue(TestDevice.texts(noBanners).containsAll(listOf("VUZEBOX", "TV Ao Vivo")))
        assertFalse("A Grande Final" in TestDevice.texts(noBanners))
    }
}
