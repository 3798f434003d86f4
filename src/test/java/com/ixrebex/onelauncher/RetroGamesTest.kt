/*
 * Opens the retro games screen from the home and calls its WebViewClient callbacks by hand. The
 * easy-layout script from the assets is expected at page start and again at page finish, with an
 * economy-mode flag in front once that preference is set. Only a main-frame load error is expected
 * to show a toast.
 */
package com.ixrebex.onelauncher

import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import com.ixrebex.onelauncher.retro.RetroGamesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class RetroGamesTest {
    /**
     * Builds a request for the retro page that varies only in isForMainFrame, the property the
     * error handling is tested on.
     */
    private fun request(mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse("https://games.example/retrogamesv2/")
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun retroScreenInjectsTheEasyLayoutAndReportsMainPageErrors() {
        TestDevice.setUp()
        val home = TestDevice.startHome()
        val retro = TestDevice.open(home, "JOGOS RETRÔ", RetroGamesActivity::class.java)
        val web = TestDevice.webView(retro)
        val url = "https://games.example/retrogamesv2/"
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        val client = shadowOf(web).webViewClient
        // The expected script is read from the same asset, so the test does not depend on its
        // contents.
        val script = retro.assets.open("vbx_retro_easy.js").reader().readText()
        client.onPageStarted(web, url, null)
        assertEquals(script, shadowOf(web).lastEvaluatedJavascript)
        // commit writes synchronously, so the flag is already stored when onPageFinished runs
        // next.
        retro.getSharedPreferences("vuzebox_v31", 0).edit().putBoolean("economy_mode", true).commit()
        client.onPageFinished(web, url)
        // With economy mode on, a global flag assignment comes directly before the script.
        assertEquals("window.__vbxEconomyMode=true;$script", shadowOf(web).lastEvaluatedJavascript)

        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "offline"
        }
        client.onReceivedError(web, request(mainFrame = false), error)
        // Null means no toast at all has been shown yet, so the subresource error stayed silent.
        assertNull(ShadowToast.getTextOfLatestToast())
        client.onReceivedError(web, request(mainFrame = true), error)
        assertEquals("Não foi possível carregar. Verifique a internet e tente novamente.", ShadowToast.getTextOfLatestToast())
    }
}
