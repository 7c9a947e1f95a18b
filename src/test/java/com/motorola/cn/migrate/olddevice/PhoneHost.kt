package com.motorola.cn.migrate.olddevice

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.ViewRootImpl
import android.widget.Button
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.motorola.myui.dialog.MotoAlertDialog
import java.io.File
import java.lang.management.ManagementFactory
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs

/**
 * What the phone's system does for the app under Robolectric: it starts the activities and
 * services the app asks for, binds the app's own services, and shows the windows.
 */
class PhoneHost(val name: String) {
    val app: Application = ApplicationProvider.getApplicationContext()
    private val services = mutableMapOf<String, Service>()
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    init {
        // The phone is set up (its setup wizard is done).
        Settings.Global.putInt(app.contentResolver, Settings.Global.DEVICE_PROVISIONED, 1)
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.USER_SETUP_COMPLETE, 1)
        // The data partition has what the host's disk has free.
        val disk = app.dataDir
        val blocks = { bytes: Long -> (bytes / ShadowStatFs.BLOCK_SIZE).coerceAtMost(Int.MAX_VALUE.toLong()).toInt() }
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks(disk.totalSpace),
            blocks(disk.freeSpace), blocks(disk.usableSpace))
    }

    /** Starts the app as the launcher does. */
    fun launch(): Activity = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    /** Starts the activity [intent] names, shown, as the system does for startActivity. */
    fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(cls, intent).setup()
        val activity = controller.get()
        (activity.window.decorView.parent as? ViewRootImpl)?.dispatchAppVisibility(true)
        controllers += controller
        idle()
        print(activity)
        return activity
    }

    /** Creates the services the app started, so that binding to them hands their binder over. */
    fun startServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            serviceFor(intent.component!!.className)
        }
    }

    fun serviceFor(className: String): Service = services.getOrPut(className) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(className) as Class<Service>
        val service = Robolectric.buildService(cls).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, cls), service.onBind(Intent(app, cls)))
        service
    }

    /** Turns the phone: [activity] is made again, as for a configuration change; the new one. */
    fun recreate(activity: Activity): Activity {
        val controller = controllers.first { it.get() === activity }
        controller.recreate()
        idle()
        return controller.get()
    }

    /** The activity [from] started last, opened; null if it started none. */
    fun follow(from: Activity): Activity? {
        startServices()
        val next = shadowOf(from).nextStartedActivity ?: return null
        if (next.component?.packageName != app.packageName) return null
        return open(next)
    }

    /** Runs the main looper until [value] gives non-null (true), for at most [seconds]. */
    fun <T : Any> idleUntil(what: String, seconds: Int = 30, value: () -> T?): T {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            idle()
            startServices()
            value()?.takeIf { it != false }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("$name: timed out waiting for $what")
    }

    fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // A finished screen goes, as the system destroys it.
        controllers.filter { it.get().isFinishing }.forEach {
            controllers.remove(it)
            it.pause().stop().destroy()
        }
    }

    /** Closes the screens still open, as the system does when the app's task goes. */
    fun closeAll() {
        controllers.toList().forEach { controllers.remove(it); it.pause().stop().destroy() }
    }

    fun dialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The positive button of the dialog on top, if it shows one (a notice that waits for the person). */
    fun positiveButton(): Button? = when (val d = dialog()) {
        is MotoAlertDialog -> d.getButton(DialogInterface.BUTTON_POSITIVE)
        is androidx.appcompat.app.AlertDialog -> d.getButton(DialogInterface.BUTTON_POSITIVE)
        else -> null
    }?.takeIf { it.visibility == View.VISIBLE }

    /** Taps the positive button of the dialog on top, if there is one. */
    fun tapPositive() {
        positiveButton()?.performClick()
    }

    /** Prints what a person sees: the screen's title and texts, and a dialog on top of it. */
    fun print(activity: Activity) {
        println("[$name] == ${activity.javaClass.simpleName}: ${activity.title}")
        dump(activity.window.decorView)
        dialog()?.let {
            println("[$name]   dialog:")
            dump(it.window!!.decorView)
        }
    }

    private fun dump(v: View) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotBlank()) {
            // As shown: a password field's dots, not its text.
            val shown = v.transformationMethod?.getTransformation(v.text, v) ?: v.text
            println("[$name]   ${if (v is Button) "button" else "text"}: $shown")
        }
        if (v is RootForTest) for (node in composeNodes(v)) {
            val text = node.text() ?: continue
            val kind = when {
                node.config.getOrNull(SemanticsActions.OnClick) == null -> "text"
                node.config.getOrNull(SemanticsProperties.Disabled) != null -> "button (off)"
                else -> "button"
            }
            println("[$name]   $kind: $text")
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i))
    }

    /** Taps the Compose button labelled [label] in [activity]'s window, as a finger does. */
    fun tapCompose(activity: Activity, label: String) {
        fun roots(v: View): List<RootForTest> = (if (v is RootForTest) listOf(v) else emptyList<RootForTest>()) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } } ?: emptyList())
        val node = roots(activity.window.decorView).flatMap { composeNodes(it) }.firstOrNull {
            it.text() == label && it.config.getOrNull(SemanticsActions.OnClick) != null &&
                it.config.getOrNull(SemanticsProperties.Disabled) == null
        } ?: throw AssertionError("$name: no button '$label' on ${activity.javaClass.simpleName}")
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** The nodes of a Compose window part, merged as a person reads them (a button with its label). */
    private fun composeNodes(root: RootForTest): List<SemanticsNode> {
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
        return all(root.semanticsOwner.rootSemanticsNode)
    }

    private fun SemanticsNode.text(): String? =
        config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")?.takeIf { it.isNotBlank() }
}

/** The texts under [v], in order (a dialog's or a row's). */
fun texts(v: View): List<String> = when (v) {
    is TextView -> listOf(v.text.toString())
    is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

/**
 * Runs [phone] (a Robolectric test class) in a JVM of its own, as a second phone: in a mount
 * namespace of its own, it keeps its app data in this phone's data directory ([dataDir]) and its
 * shared storage in /storage/emulated/0, as a second phone does, each a fresh directory of its
 * own. Its output is printed as it comes; [props] become its system properties.
 */
class PhoneProcess(
    phone: Class<*>, dataDir: File, props: Map<String, String>,
    own: File = java.nio.file.Files.createTempDirectory("second-phone").toFile(),
) : AutoCloseable {
    private val process: Process

    init {
        val storage = File("/storage/emulated/0").apply { mkdirs() }
        val java = File(System.getProperty("java.home"), "bin/java").path
        val classPath = System.getProperty("surefire.test.class.path") ?: System.getProperty("java.class.path")
        val jvmArgs = ManagementFactory.getRuntimeMXBean().inputArguments.filter { !it.startsWith("-javaagent") }
        val command = listOf("unshare", "--mount", "--propagation", "private", "sh", "-c",
            "mkdir -p \"$1/data\" \"$1/storage\" && mount --bind \"$1/data\" \"$2\" && " +
                "mount --bind \"$1/storage\" \"$3\" && shift 3 && exec \"$@\"",
            "sh", own.path, dataDir.path, storage.path, java) + jvmArgs +
            (props + ("phone.dataDir" to dataDir.path)).map { "-D${it.key}=${it.value}" } +
            listOf("-cp", classPath, "org.junit.runner.JUnitCore", phone.name)
        process = ProcessBuilder(command).redirectErrorStream(true).start()
        Thread {
            process.inputStream.bufferedReader().forEachLine { println(it) }
        }.apply { isDaemon = true }.start()
    }

    /** Waits for the phone's run to end; true if it passed. */
    fun await(seconds: Long): Boolean =
        process.waitFor(seconds, java.util.concurrent.TimeUnit.SECONDS) && process.exitValue() == 0

    override fun close() {
        process.destroyForcibly().waitFor()
    }
}
