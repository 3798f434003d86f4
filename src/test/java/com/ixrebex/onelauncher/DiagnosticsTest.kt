/*
 * Opens the diagnostics screen from a home that has already loaded the panel config, reads its
 * status text and then presses its three buttons by view id. The status is checked as a single
 * text, by substring and by regex, because connectivity and the last-config date differ from run
 * to run.
 */
package com.ixrebex.onelauncher

import android.view.View
import coil.Coil
import com.ixrebex.onelauncher.diagnostics.DiagnosticsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class DiagnosticsTest {
    @Test
    fun diagnosticsFromTheHomeShowsTheStateAndItsButtonsWork() {
        TestDevice.setUp()
        val home = TestDevice.startHome()
        val memoryCache = Coil.imageLoader(home).memoryCache!!
        // Banners must be in Coil's memory cache first; otherwise a size of 0 after the second
        // button would prove nothing.
        TestDevice.waitUntil("the banners in Coil's memory cache") { memoryCache.size > 0 }
        val diagnostics = TestDevice.open(home, "DIAGNÓSTICO", DiagnosticsActivity::class.java)
        // All status lines are one text that starts with "VERSÃO"; first throws if no such text is
        // on screen.
        val status = TestDevice.texts(diagnostics).first { it.startsWith("VERSÃO") }
        for (line in listOf("CACHE DO PAINEL: DISPONÍVEL", "DESTAQUES TMDB: 2 carregados", "ÚLTIMO ERRO: NENHUM",
                "APP PADRÃO DOS ESPORTES: NENHUM", "MODO ECONÔMICO: DESATIVADO")) {
            assertTrue(line, line in status)
        }
        assertTrue(Regex("INTERNET: (CONECTADA|SEM CONEXÃO)").containsMatchIn(status))
        assertTrue(Regex("ÚLTIMA CONFIGURAÇÃO: \\d\\d/\\d\\d/\\d{4} ").containsMatchIn(status))

        // The count taken before the click lets the wait see a new launcher request rather than
        // the one made by startHome.
        val requests = TestDevice.launcherRequests()
        diagnostics.findViewById<View>(1001)!!.performClick()
        TestDevice.waitUntil("a new request at the panel") { TestDevice.launcherRequests() > requests }
        diagnostics.findViewById<View>(1002)!!.performClick()
        // The second button is expected to empty Coil's memory cache at once, with no frames
        // pumped.
        assertEquals(0, memoryCache.size)
        diagnostics.findViewById<View>(1003)!!.performClick()
        assertTrue(diagnostics.isFinishing)
    }
}
