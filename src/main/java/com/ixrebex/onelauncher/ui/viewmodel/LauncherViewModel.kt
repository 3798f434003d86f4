/*
 * Holds the launcher config as a StateFlow seeded from LauncherCache, plus an HH:mm clock string.
 * fetchConfig allows one fetch per 15 seconds and, on exception, retries every 10 seconds until
 * acceptResponse runs. acceptResponse publishes and caches a non-null response. The clock loop
 * calls maybePeriodicRefresh each minute. It and forceRefresh do nothing until fetchConfig has
 * stored a device id. The companion tracks the latest instance so requestRefresh can reach it.
 */
package com.ixrebex.onelauncher.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixrebex.onelauncher.cache.LauncherCache
import com.ixrebex.onelauncher.data.api.NetworkClient
import com.ixrebex.onelauncher.data.model.LauncherResponse

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class LauncherViewModel : ViewModel() {
    private val _launcherData = MutableStateFlow(LauncherCache.load())
    val launcherData: StateFlow<LauncherResponse?> = _launcherData

    private val _currentTime = MutableStateFlow("")
    val currentTime: StateFlow<String> = _currentTime

    @Volatile private var fetching = false
    @Volatile private var lastFetchAt = 0L
    @Volatile private var lastDeviceId: String? = null

    init {
        startClock()
        active = this
    }

    companion object {
        @Volatile private var active: LauncherViewModel? = null

        /** Nudge the live ViewModel to refresh immediately. */
        @JvmStatic
        fun requestRefresh() {
            active?.forceRefresh()
        }
    }

    fun fetchConfig(deviceId: String) {
        lastDeviceId = deviceId
        // A call during a running fetch only records the device id for later refreshes.
        if (fetching) return
        val now = System.currentTimeMillis()
        // After a fetch started at 0 ms, a call at 10,000 ms returns here; forceRefresh zeroes
        // lastFetchAt to get past this check.
        if (now - lastFetchAt < 15_000) return
        lastFetchAt = now
        fetching = true
        viewModelScope.launch {
            // Retry every 10 seconds until a response has been accepted.
            while (true) {
                try {
                    val response = NetworkClient.instance.getLauncherConfig(deviceId = deviceId)
                    acceptResponse(response)
                    return@launch
                } catch (e: Exception) {
                    e.printStackTrace()
                    recordError(e)
                    delay(10_000)
                }
            }
        }
    }

    private fun startClock() {
        viewModelScope.launch {
            while (true) {
                val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
                _currentTime.value = sdf.format(Date())
                maybePeriodicRefresh()
                // Sleeps to the next minute boundary: at 42,500 ms into a minute it waits 17,500
                // ms.
                delay(60_000 - System.currentTimeMillis() % 60_000)
            }
        }
    }

    fun acceptResponse(response: LauncherResponse?) {
        if (response == null) {
            // A null response ends the fetch without touching the published data or the cache.
            fetching = false
            return
        }
        _launcherData.value = response
        LauncherCache.save(response)
        // Restarts the five-minute periodic window from acceptance rather than from when the
        // request began.
        lastFetchAt = System.currentTimeMillis()
        fetching = false
    }

    fun forceRefresh() {
        if (fetching) return
        val id = lastDeviceId ?: return
        if (id.isEmpty()) return
        lastFetchAt = 0L
        fetchConfig(id)
    }

    fun maybePeriodicRefresh() {
        if (fetching) return
        val id = lastDeviceId ?: return
        if (id.isEmpty()) return
        // Refetch once the last fetch is at least five minutes old.
        if (System.currentTimeMillis() - lastFetchAt >= 5 * 60_000L) {
            fetchConfig(id)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // The identity check keeps a newer instance registered when an older one is cleared.
        if (active === this) active = null
    }

    fun recordError(e: Throwable?) {
        LauncherCache.markError(e)
    }
}
