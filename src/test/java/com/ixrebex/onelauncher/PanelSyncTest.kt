/*
 * Drives LauncherViewModel's fetch timing against the panel stub, counting the "action=launcher"
 * requests the stub has logged. In order it checks four things. A repeat fetch right after one is
 * dropped. A fetch aged five minutes is refreshed when the looper clock moves. A failed forced
 * refresh records an error and is retried once the panel is back. An empty answer does not leave
 * fetching stuck. Each step depends on the request count and cache state that the step before left
 * behind.
 */
package com.ixrebex.onelauncher

import android.os.Looper
import com.ixrebex.onelauncher.cache.LauncherCache
import com.ixrebex.onelauncher.ui.viewmodel.LauncherViewModel
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PanelSyncTest {
    @Test
    fun fetchesAreThrottledRefreshedEveryFiveMinutesAndRetriedAfterAnError() {
        TestDevice.setUp()
        LauncherCache.init(RuntimeEnvironment.getApplication())
        val viewModel = LauncherViewModel()
        // TestDevice.requests lives as long as the JVM, so the target is one above whatever
        // earlier tests logged.
        val first = TestDevice.launcherRequests() + 1
        viewModel.fetchConfig("tv-sala-01")
        TestDevice.waitUntil("the config") { viewModel.launcherData.value != null && TestDevice.launcherRequests() == first }

        viewModel.fetchConfig("tv-sala-01")
        // Five frames of 16 ms looper time and 20 ms of real sleep each give a second fetch time
        // to reach the stub if it were sent.
        TestDevice.pump(5)
        assertEquals("a fetch within 15 s is dropped", first, TestDevice.launcherRequests())

        // The ViewModel stamps fetches with the real clock: the last one is made five minutes old, then the clock ticks.
        LauncherViewModel::class.java.getDeclaredField("lastFetchAt").apply { isAccessible = true }
            .setLong(viewModel, System.currentTimeMillis() - 5 * 60_000L)
        val synced = LauncherCache.getLastSuccess()
        // A minute of looper time gives the periodic refresh its chance to run; both a new request
        // and a newer success time confirm it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        TestDevice.waitUntil("the five-minute refresh") { TestDevice.launcherRequests() == first + 1 && LauncherCache.getLastSuccess() > synced }

        TestDevice.stopPanel()
        viewModel.forceRefresh()
        TestDevice.waitUntil("the recorded error") { LauncherCache.getLastError().isNotEmpty() }
        TestDevice.startPanel()
        // Ten seconds of looper time are expected to cover the retry scheduled after the failure,
        // now against the restarted panel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        TestDevice.waitUntil("the retry to be accepted") { LauncherCache.getLastError().isEmpty() }

        // A fetch that ends with an empty answer leaves later refreshes free to ask the panel again.
        val answered = TestDevice.launcherRequests()
        // Forcing the in-flight flag means the following forceRefresh reaches the stub only if
        // acceptResponse(null) released it.
        LauncherViewModel::class.java.getDeclaredField("fetching").apply { isAccessible = true }.setBoolean(viewModel, true)
        viewModel.acceptResponse(null)
        viewModel.forceRefresh()
        TestDevice.waitUntil("the refresh after an empty answer") { TestDevice.launcherRequests() == answered + 1 }
    }
}
