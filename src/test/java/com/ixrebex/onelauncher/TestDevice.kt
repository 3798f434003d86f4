package com.ixrebex.onelauncher

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.platform.app.InstrumentationRegistry
import com.ixrebex.onelauncher.cache.LauncherCache
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import java.time.Duration
import kotlin.concurrent.thread
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The device's part under Robolectric: the panel stub on 127.0.0.1, installed apps, and reading the screen. */
object TestDevice {
    private val port = ServerSocket(0).use { it.localPort }
    private var stub: Process? = null

    /** Each request the stub has answered, as "METHOD /path?query". */
    val requests = CopyOnWriteArrayList<String>()

    fun startPanel() {
        if (stub?.isAlive == true) return
        System.setProperty("onelauncher.panel.url", "http://127.0.0.1:$port/")
        System.setProperty("onelauncher.hub.url", "http://127.0.0.1:$port/sports.json")
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(java, "stubs/PanelStub.java", "$port").redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader()
        check(output.readLine()?.startsWith("PanelStub ready") == true) { "the panel stub did not start" }
        thread(isDaemon = true) { output.forEachLine { requests.add(it) } }
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        stub = process
    }

    fun stopPanel() {
        stub?.apply { destroy(); waitFor() }
        stub = null
    }

    /** A TV driven by a remote (not in touch mode) with its device id, and the panel started for it. */
    fun setUp() {
        startPanel()
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "tv-sala-01")
    }

    /** Installs packageName with one activity that the launcher (or the TV launcher) lists. */
    fun installApp(packageName: String, label: String = packageName, category: String = Intent.CATEGORY_LAUNCHER) {
        val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val info = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
        packageManager.installPackage(PackageInfo().apply { this.packageName = packageName; applicationInfo = info })
        // A plain icon of the app's own colour, as a device would have for it.
        packageManager.setApplicationIcon(packageName, ColorDrawable(Color.HSVToColor(floatArrayOf(packageName.hashCode().mod(360).toFloat(), 0.6f, 0.8f))))
        val component = ComponentName(packageName, "$packageName.MainActivity")
        packageManager.addActivityIfNotPresent(component)
        packageManager.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(category) })
    }

    /** Runs the main looper in 16 ms frames while real answers come in, until condition holds. */
    fun waitUntil(what: String, condition: () -> Boolean) {
        repeat(500) {
            if (condition()) return
            pump(1)
        }
        error("timed out waiting for $what")
    }

    fun pump(frames: Int) = repeat(frames) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        Thread.sleep(20)
    }

    fun nextStartedActivity(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    fun launcherRequests() = requests.count { "action=launcher" in it }

    /** The app's start, MainActivity, once the panel's config has been accepted. */
    fun startHome(): MainActivity {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("the panel's config") { LauncherCache.getLastSuccess() > 0 }
        pump(3)
        return home
    }

    /** Clicks label on the screen from, then builds the screen that the click started. */
    fun <T : Activity> open(from: Activity, label: String, screen: Class<T>): T {
        click(from, label)
        return Robolectric.buildActivity(screen, nextStartedActivity()).setup().get()
    }

    fun webView(activity: Activity): WebView = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView

    /** The text of the Compose element that has the remote's focus. */
    fun focusedText(activity: Activity): String? = mergedNodes(activity)
        .firstOrNull { it.config.getOrNull(SemanticsProperties.Focused) == true }
        ?.config?.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }

    /** The texts on the screen: Compose texts and descriptions, and those of plain Android views. */
    fun texts(activity: Activity): List<String> = views(activity.window.decorView).flatMap { view ->
        when (view) {
            is ViewRootForTest -> nodes(view.semanticsOwner.unmergedRootSemanticsNode).flatMap { node ->
                node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                    node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
            }
            is TextView -> listOf(view.text.toString())
            else -> emptyList()
        }
    }

    /** Clicks the Compose element that shows text, as the remote's OK would. */
    fun click(activity: Activity, text: String) {
        val node = mergedNodes(activity)
            .first { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        checkNotNull(node.config[SemanticsActions.OnClick].action).invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Compose's semantics nodes with each clickable element's texts merged into it. */
    private fun mergedNodes(activity: Activity): List<SemanticsNode> = views(activity.window.decorView)
        .filterIsInstance<ViewRootForTest>().flatMap { nodes(it.semanticsOwner.rootSemanticsNode) }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }
}
