package com.ixrebex.onelauncher

import android.content.Intent
import android.net.Uri
import com.ixrebex.onelauncher.diagnostics.DiagnosticsActivity
import com.ixrebex.onelauncher.sports.SportsActivity
import com.ixrebex.onelauncher.v31.SportsAppPickerActivity
import com.ixrebex.onelauncher.v31.V31Preferences
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class SportsTest {
    /**
     * Read on each use, since TestDevice.startPanel sets the property in setUp, after the instance
     * is created.
     */
    private val panel get() = System.getProperty("onelauncher.panel.url")

    @Test
    fun sportsScreenOpensChannelsThroughThePickedApp() {
        TestDevice.setUp()
        TestDevice.installApp("com.example.tv", "TV Ao Vivo")
        val home = TestDevice.startHome()
        val sports = TestDevice.open(home, "ESPORTES", SportsActivity::class.java)
        val web = TestDevice.webView(sports)
        assertEquals(panel + "sports.php", shadowOf(web).lastLoadedUrl)
        val client = shadowOf(web).webViewClient
        client.onPageFinished(web, panel + "sports.php")
        // JSONObject.quote renders the hub URL as a quoted, escaped JavaScript string literal, the
        // form expected in the evaluated script.
        assertTrue("the hub fallback is injected", JSONObject.quote(System.getProperty("onelauncher.hub.url")) in shadowOf(web).lastEvaluatedJavascript)

        val live = "https://tv.example/live"
        // True means the WebView does not load the link itself; the decoded deeplink goes out as
        // ACTION_VIEW, aimed at the named package.
        assertTrue(client.shouldOverrideUrlLoading(web, "vuzebox://open-channel?name=Jogo&package=com.example.tv&deeplink=" + Uri.encode(live)))
        val deepLink = TestDevice.nextStartedActivity()!!
        assertEquals(Intent.ACTION_VIEW, deepLink.action)
        assertEquals(live, deepLink.dataString)
        assertEquals("com.example.tv", deepLink.`package`)

        // A javascript: link is refused and, with no sports app chosen, the picker opens.
        client.shouldOverrideUrlLoading(web, "vuzebox://open-channel?name=Jogo&deeplink=" + Uri.encode("javascript:alert(1)"))
        val pickerIntent = TestDevice.nextStartedActivity()!!
        // The javascript: link starts no deep link, and with no sports app stored the next
        // activity is the picker.
        assertEquals(SportsAppPickerActivity::class.java.name, pickerIntent.component?.className)
        val picker = Robolectric.buildActivity(SportsAppPickerActivity::class.java, pickerIntent).setup().get()
        assertEquals("TV Ao Vivo", TestDevice.focusedText(picker))
        TestDevice.click(picker, "TV Ao Vivo")
        assertTrue(picker.isFinishing)
        val diagnostics = Robolectric.buildActivity(DiagnosticsActivity::class.java).setup().get()
        assertTrue(TestDevice.texts(diagnostics).any { "APP PADRÃO DOS ESPORTES: TV Ao Vivo" in it })

        // This link carries neither package nor deeplink, so the app stored by the picker is what
        // gets launched.
        client.shouldOverrideUrlLoading(web, "vuzebox://open-channel?name=Jogo")
        assertEquals("com.example.tv", TestDevice.nextStartedActivity()?.component?.packageName)
        client.shouldOverrideUrlLoading(web, "vuzebox://close")
        assertTrue(sports.isFinishing)
    }

    @Test
    fun deepLinkSchemesAndRecentApps() {
        assertTrue(V31Preferences.isSafeDeepLink("sportv://canal/1"))
        // All rejected: empty, no scheme, javascript in any letter case, file and intent.
        for (link in listOf("", "/sem/esquema", "JavaScript:alert(1)", "file:///sdcard/a", "intent://x#Intent;end")) {
            assertFalse(link, V31Preferences.isSafeDeepLink(link))
        }
        val context = RuntimeEnvironment.getApplication()
        (1..9).forEach { V31Preferences.recordRecentApp(context, "app$it") }
        V31Preferences.recordRecentApp(context, "app4")
        val recent = context.getSharedPreferences("vuzebox_v31", 0).getString("recent_apps", "")
        assertEquals("newest first, no repeats, eight at most", "app4,app9,app8,app7,app6,app5,app3,app2", recent)
    }
}
