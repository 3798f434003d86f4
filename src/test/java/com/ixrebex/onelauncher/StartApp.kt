package com.ixrebex.onelauncher

import android.graphics.Bitmap
import android.graphics.Canvas
import com.ixrebex.onelauncher.cache.LauncherCache
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the launcher under Robolectric, its host here, with the panel stub on 127.0.0.1:
 * `mvn -q test -Dtest=StartApp -Dapps=com.example.tv,com.example.movies`. It installs the named packages as
 * launchable apps, builds MainActivity, lets the config load, prints the texts on the screen and writes
 * target/home.png. The default test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class StartApp {
    @Test
    fun start() {
        TestDevice.setUp()
        System.getProperty("apps", "").split(",").filter { it.isNotBlank() }.forEach { TestDevice.installApp(it) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestDevice.waitUntil("the panel's answer") { LauncherCache.getLastSuccess() > 0 || LauncherCache.getLastError().isNotEmpty() }
        // Banners and the sports strip load on their own threads: a few more frames let them arrive.
        TestDevice.pump(100)
        TestDevice.texts(activity).filter { it.isNotBlank() }.forEach { println(it) }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("home screen written to target/home.png")
    }
}
