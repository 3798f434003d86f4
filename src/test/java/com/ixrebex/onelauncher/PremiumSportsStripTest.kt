/*
 * Checks the home's sports strip fed from the hub feed. It lists games, and a click on one opens
 * SportsActivity on the panel's sports page for that event. Without the panel, it shows a fixed
 * unavailable line instead.
 */
package com.ixrebex.onelauncher

import android.view.View
import com.ixrebex.onelauncher.sports.SportsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class PremiumSportsStripTest {
    @Test
    fun stripListsTheHubGamesAndOpensTheSportsScreenOnOne() {
        TestDevice.setUp()
        val home = TestDevice.startHome()
        TestDevice.waitUntil("the strip") { "Santos 21:30 Corinthians" in TestDevice.texts(home) }
        val games = ArrayList<View>()
        // findViewsWithText matches plain views whose text contains the string, ignoring case;
        // single() fails on zero matches or several.
        home.window.decorView.findViewsWithText(games, "Flamengo 2 x 1 Palmeiras", View.FIND_VIEWS_WITH_TEXT)
        games.single().performClick()
        // The event id and team names in the expected URL come from the clicked game's entry in
        // the hub feed.
        val sports = Robolectric.buildActivity(SportsActivity::class.java, TestDevice.nextStartedActivity()).setup().get()
        assertEquals(System.getProperty("onelauncher.panel.url") + "sports.php?event_id=101&home=Flamengo&away=Palmeiras", shadowOf(TestDevice.webView(sports)).lastLoadedUrl)

        TestDevice.stopPanel()
        val offline = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The strip loads on its own thread, hence a wait rather than an immediate read.
        TestDevice.waitUntil("the strip's plain line") { "JOGOS INDISPONÍVEIS NO MOMENTO" in TestDevice.texts(offline) }
    }
}
