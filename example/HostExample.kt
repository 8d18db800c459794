/*
 * Drives the plugin under Robolectric the way a Flutter engine, a user and the OS would. run
 * starts the backend and a first activity, attaches the plugin through a messenger, subscribes to
 * the event channel, then reads the commands file line by line. Each line is a tap, a back press
 * or a method call on the plugin's channel. afterLine follows every line: it lets pending work
 * settle, starts or finishes activities as intents and finish() ask, and prints the screen when it
 * changed. All helpers share the activity stack in activities, whose last entry is the top.
 */
package example

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import backend.BackendStandIn
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import unnamed.DigitalTurbinePlugin

/**
 * The host example: does the Flutter engine's part (and the user's taps and the OS's activity handling)
 * for the plugin, under Robolectric. Started by `mvn -q test -Dtest=HostExample -Dcommands=example/commands.txt`.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    /**
     * The activity stack, bottom first: afterLine pushes the activities that intents start and
     * pops finished ones, and top() reads its last entry.
     */
    private val activities = mutableListOf<ActivityController<Activity>>()
    /**
     * The last printed screen line, kept so that printScreen prints only changes.
     */
    private var lastScreen: String? = null

    @Test
    fun run() {
        // Log output goes to standard out, interleaved with the host's own lines.
        ShadowLog.stream = System.out
        val config = File(System.getProperty("config", "example/config.json"))
        val backend = BackendStandIn(config, File(System.getProperty("auction", "example/auction.json"))).start()
        // setup takes the first activity through create, start and resume before the plugin sees
        // it.
        activities.add(Robolectric.buildActivity(Activity::class.java).setup())
        val activity = activities.last().get()

        val messenger = DartMessenger()
        val plugin = DigitalTurbinePlugin()
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(messenger))
        // The binding gives the plugin only this first activity; activities pushed later are never
        // handed to it.
        plugin.onAttachedToActivity(object : ActivityPluginBinding { override fun getActivity(): Activity = activity })
        messenger.setDartListener("digitalTurbine/events") { println("event: $it") }
        // The event listener is set before listen is sent, so the events that follow the
        // subscription are printed.
        messenger.sendToPlatform("digitalTurbine/events", MethodCall("listen", null)) {}
        afterLine()

        val commands = File(System.getProperty("commands", "example/commands.txt"))
        for (line in commands.readLines().map { it.trim() }) {
            // Lines are trimmed first, so blank lines and lines whose first non-space character is
            // # are skipped.
            if (line.isEmpty() || line.startsWith("#")) continue
            val words = line.split(Regex("\\s+"))
            when (words[0]) {
                "tap" -> tap(line.substringAfter(' ', "").trim())
                "back" -> {
                    println("host: back")
                    val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
                    // A showing dialog takes the back press before the top activity does.
                    if (dialog != null) dialog.onBackPressed() else top()?.onBackPressed()
                }
                else -> {
                    // Every word after the method name becomes a string argument, split at its
                    // first '='. For "show placementId=12 fast" the arguments are {placementId=12,
                    // fast=}, because a word without '=' maps to an empty string.
                    val args = words.drop(1).associate { it.substringBefore('=') to it.substringAfter('=', "") }
                    println("call: $line")
                    messenger.sendToPlatform("digitalTurbine", MethodCall(words[0], args)) { reply ->
                        println("answer: " + when (reply) {
                            is MethodChannel.Reply.Success -> reply.result
                            is MethodChannel.Reply.Error -> "error ${reply.code} ${reply.message}"
                            else -> "not implemented"
                        })
                    }
                }
            }
            // Settling after every command means the next line sees the screen that this one
            // caused.
            afterLine()
        }
        println("backend received: ${backend.received.size} requests")
        backend.stop()
    }

    /**
     * The top of the stack, or null once every activity has been popped.
     */
    private fun top(): Activity? = activities.lastOrNull()?.get()

    /** Lets the main thread and the SDK's background work run, then does the OS's part for the activities (those that an activity or the app's context starts). */
    private fun afterLine() {
        settle()
        while (true) {
            // nextStartedActivity hands out each recorded start intent once, so the loop handles
            // every start exactly one time and settles after each. A chain such as an activity
            // that starts another during create is therefore followed to its end.
            val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            // An intent with no component (an implicit one) is only reported, and no activity is
            // made for it.
            if (started != null && started.component == null) {
                println("host: nothing here answers $started")
            } else if (started != null) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(started.component!!.className) as Class<Activity>
                // The old top is paused, as the OS would do before the new activity shows, but it
                // is not stopped.
                activities.lastOrNull()?.pause()
                activities.add(Robolectric.buildActivity(type, started).setup())
            } else if (top()?.isFinishing == true) {
                // A finishing top is taken through pause, stop and destroy and popped, and the
                // activity under it resumes.
                activities.removeAt(activities.size - 1).pause().stop().destroy()
                activities.lastOrNull()?.resume()
            } else {
                break
            }
            settle()
        }
        printScreen()
    }

    /** Runs the main looper until it has had nothing to do for 300 ms (at most about 3 s). */
    private fun settle() {
        var quiet = 0
        repeat(120) {
            // Busyness is read before idling, so a step that ran queued work resets the quiet
            // count. Twelve idle steps in a row (12 × 25 ms = 300 ms) end the wait early, and 120
            // steps bound it.
            val busy = !ShadowLooper.shadowMainLooper().isIdle
            // idleMainLooper advances the looper clock by 25 ms and runs whatever is due; the real
            // sleep gives background threads time to post work.
            ShadowLooper.idleMainLooper(25, java.util.concurrent.TimeUnit.MILLISECONDS)
            quiet = if (busy) 0 else quiet + 1
            if (quiet >= 12) return
            Thread.sleep(25)
        }
    }

    /** What is on screen, front first: a showing dialog, then the top activity's content (its title bar left out). */
    private fun windows(): List<View> = listOfNotNull(
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView,
        top()?.findViewById(android.R.id.content),
    )

    private fun views(view: View): List<View> {
        // A plain view is a leaf; a group is listed before its children, depth first and in child
        // order.
        val group = view as? ViewGroup ?: return listOf(view)
        return listOf(view) + (0 until group.childCount).flatMap { views(group.getChildAt(it)) }
    }

    /**
     * Windows are reversed so the activity's texts come before the dialog's. Only shown, non-blank
     * TextViews count, and buttons are included because they extend TextView.
     */
    private fun texts(): List<String> = windows().reversed().flatMap { views(it) }
        .filter { it is TextView && it.isShown && it.text.isNotBlank() }.map { (it as TextView).text.toString() }

    private fun printScreen() {
        // The line names the top activity's class followed by its texts, as in "Activity: a | b",
        // or is "(none)" when no activity is left.
        val screen = top()?.let { "${it.javaClass.simpleName}: ${texts().joinToString(" | ")}" } ?: "(none)"
        if (screen != lastScreen) println("screen: $screen")
        lastScreen = screen
    }

    /**
     * A user's tap on the first visible text, once it shows enabled (waiting about 5 s at most): the view or its
     * nearest clickable parent (or list item) takes it, unless it is disabled.
     */
    private fun tap(text: String) {
        println("host: tap $text")
        // Windows are searched front first, so a text on a showing dialog wins over the same text
        // on the activity below it; the match must be exact.
        fun find() = windows().flatMap { views(it) }.firstOrNull { it is TextView && it.isShown && it.text.toString() == text }
        val deadline = System.currentTimeMillis() + 5000
        var target = find()
        // Each pass runs afterLine, which settles for at least 300 ms, so a view that appears or
        // becomes enabled within about 5 s is still found.
        while ((target == null || !target.isEnabled) && System.currentTimeMillis() < deadline) {
            afterLine()
            target = find()
        }
        if (target == null) return println("host: no view shows \"$text\"")
        var view: View? = target
        while (view != null) {
            val parent = view.parent
            // The walk climbs from the text to the first clickable view, and a disabled one
            // swallows the tap, as it would on a device.
            if (view.isClickable) {
                if (view.isEnabled) view.performClick() else println("host: \"$text\" is disabled")
                return
            }
            // Inside an AdapterView the child is a list item, so the adapter view's item click
            // runs with the item's position and id instead.
            if (parent is AdapterView<*>) {
                val position = parent.getPositionForView(view)
                parent.performItemClick(view, position, parent.getItemIdAtPosition(position))
                return
            }
            view = parent as? View
        }
        // With no clickable ancestor and no list around it, the text view itself gets the click.
        target.performClick()
    }
}
