/*
 * Checks AppVisibilityFilter.isUsable against packages installed in Robolectric's package manager.
 * These are two launchable apps, one of them listed only under the leanback category, one app
 * whose package holds a blocked fragment, one package never installed, and the launcher's own
 * package. Each assertion passes an AppConfig label and package, and expects usable only when the
 * app is installed and launchable and neither its label nor its package is blocked.
 */
package com.ixrebex.onelauncher

import android.content.Intent
import com.ixrebex.onelauncher.data.model.AppConfig
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppVisibilityFilterTest {
    @Test
    fun onlyLaunchableAppsThatAreNoSystemServiceAreUsable() {
        val context = RuntimeEnvironment.getApplication()
        TestDevice.installApp("com.example.tv")
        TestDevice.installApp("com.example.leanback", category = Intent.CATEGORY_LEANBACK_LAUNCHER)
        TestDevice.installApp("com.android.systemui.tv")
        // Local helper so each assertion only varies the label and the package that AppConfig is
        // built from.
        fun usable(name: String, packageName: String) = AppVisibilityFilter.isUsable(context, AppConfig(name, packageName))
        assertTrue(usable("TV", "com.example.tv"))
        assertTrue("a TV-only app counts", usable("Leanback", "com.example.leanback"))
        assertFalse("not installed", usable("Missing", "com.example.missing"))
        // The package is installed and launchable, so only the label can make this false.
        assertFalse("a blocked label, in any case", usable("Android System", "com.example.tv"))
        assertFalse("a blocked package fragment", usable("System UI", "com.android.systemui.tv"))
        assertFalse("the launcher itself", usable("OneLauncher", context.packageName))
    }
}
