/*
 * Script-driven runner that plays user actions against the app under Robolectric and prints what
 * the user would see after each one. main() sets the system properties and runs run() as a single
 * JUnit test. run() reads actions line by line and sends each to act(), which maps it onto
 * AppHarness calls or shadow objects, and then calls show(). show() prints the screen and only
 * what is new since its last call (toast, blocked network hosts, served requests, data-layer
 * pushes, notifications, permission request), which it tracks with the counters and sets kept in
 * the fields. shot() renders the top windows to a PNG.
 */
package us.ixdelin.uvsense.launcher

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.tagmanager.TagManager
import devicestubs.NfcSensor
import devicestubs.ShadowPhoneCamera
import devicestubs.ShadowNdef
import java.io.File
import java.io.FileOutputStream
import java.util.Date
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast
import us.ixdelin.uvsense.AppHarness

/**
 * Starts the app as a phone would (AppHarness.start) and plays the user's actions, one a line, from the
 * file named by the first argument or from standard input ("-"); prints the screen after each. Not a test:
 * run it with `mvn -B -q -Prun process-test-classes -Drun.script=<file>` (README).
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowNdef::class, ShadowPhoneCamera::class, ShadowRunAlarmManager::class, ShadowRunGeocoder::class], instrumentedPackages = ["us.ixdelin.uvsense", "androidx.work"], qualifiers = "w360dp-h780dp-xhdpi")
class AppLauncher {
    /**
     * Counts actions that threw anything except AppHarness.AppCrash. The run still ends as a
     * failure after all lines have been played.
     */
    private var failed = 0
    /**
     * The last toast text printed, so that a toast still on screen is not reported again after
     * every action.
     */
    private var toast: CharSequence? = null

    /**
     * The script path arrives through the "uvsense.actions" property that main() sets. "-" means
     * standard input.
     */
    @Test fun run() {
        val script = System.getProperty("uvsense.actions", "-")
        val input = if (script == "-") System.`in`.bufferedReader() else File(script).bufferedReader()
        try {
            AppHarness.start(); show()
            while (true) {
                // readLine returns null at end of input, which ends the loop.
                val line = input.readLine()?.trim() ?: break
                // Blank lines and lines starting with "#" are comments and are not echoed.
                if (line.isEmpty() || line.startsWith("#")) continue
                println("> $line")
                // An app crash is rethrown and aborts the run, with the finally block still
                // stopping the harness. Any other exception is printed with "!" and the script
                // goes on.
                try { act(line) } catch (e: AppHarness.AppCrash) { throw e } catch (e: Exception) { failed++; println("! ${e.message ?: e}") }
                show()
            }
        } finally { AppHarness.stop() }
        // Checked only after stop(), so a failed run still shuts the harness down before reporting
        // how many actions failed.
        check(failed == 0) { "$failed action(s) failed" }
    }

    private fun act(line: String) {
        // Splits once: "type et_name Hello world" gives cmd "type" and rest "et_name Hello world".
        // A bare command gets an empty rest.
        val (cmd, rest) = line.split(Regex("\\s+"), 2).let { it[0] to it.getOrElse(1) { "" } }
        // Whitespace-separated arguments of rest. For the example above: et_name, Hello, world.
        val args = rest.split(Regex("\\s+")).filter { it.isNotEmpty() }
        // A missing argument or "-" gives null, so nfc can leave its optional second and third
        // payloads out.
        fun hex(s: String?) = s?.takeIf { it != "-" }?.let { AppHarness.hex(it) }
        // "tap" and "notification" take the whole rest as one target, so names with spaces work
        // there.
        when (cmd) {
            "tap" -> AppHarness.tap(rest)
            "type" -> { // the user touches the field, then types
                // Touching first gives the field focus, as a finger would, before the text
                // arrives.
                AppHarness.touch(args[0])
                // The typed text is everything after the field name, trimmed, so "Hello world"
                // keeps its inner space.
                AppHarness.type(args[0], rest.substringAfter(args[0]).trim())
            }
            "done" -> { // the keyboard's Done key, on the field that has the keyboard
                ((AppHarness.window()?.findFocus() as? TextView) ?: throw IllegalStateException("no field has the keyboard")).onEditorAction(EditorInfo.IME_ACTION_DONE)
                // Lets the app process whatever the Done action started before show() prints the
                // screen.
                AppHarness.settle()
            }
            "back" -> AppHarness.back(args.getOrNull(0)?.toLong() ?: 3000)
            "home" -> AppHarness.home()
            "allow", "deny" -> AppHarness.answerPermissions(cmd == "allow")
            "launch" -> AppHarness.launch(args.getOrNull(0)?.toLong() ?: 3000)
            "nfc" -> if (args[0] == "away") NfcSensor.away() else
                if (!AppHarness.nfc(hex(args[0])!!, hex(args.getOrNull(1)), hex(args.getOrNull(2)))) println("(no app is reading tags now)")
            "location" -> {
                // The words after latitude and longitude must split on commas into exactly two
                // parts: "1.5 2.5 Springfield, Land" gives ("Springfield", "Land"). No words, or
                // any other count of parts, gives null, and the geocoder then finds no address.
                ShadowRunGeocoder.place = args.drop(2).joinToString(" ").split(",").takeIf { it.size == 2 }?.let { (t, c) -> t.trim() to c.trim() }
                // The place is set before the location moves, so any lookup the move causes
                // already sees it.
                AppHarness.location(args[0].toDouble(), args[1].toDouble())
            }
            "wait" -> AppHarness.advance((args[0].toDouble() * 60_000).toLong())
            "notification" -> { // the user opens the newest notification that shows this text
                (notices().lastOrNull { rest in text(it) } ?: throw IllegalStateException("no notification shows: $rest")).contentIntent.send()
                // Settles after sending the content intent so the opened screen is ready for
                // show().
                AppHarness.settle()
            }
            "notification-button" -> { // the user taps a button in the newest notification that has it (a custom view)
                // Resolves the id name given in the script against the app's resources.
                val id = AppHarness.app.resources.getIdentifier(rest, "id", AppHarness.app.packageName)
                // Inflates each notification's custom view and keeps those that have the id. It
                // takes the newest one whose view and every view parent up the inflated tree are
                // visible, since a hidden button could not be tapped in the shade.
                val view = notices().mapNotNull { custom(it)?.findViewById<View>(id) }.lastOrNull { v -> generateSequence(v) { it.parent as? View }.all { it.visibility == View.VISIBLE } } ?: throw IllegalStateException("no notification shows: $rest")
                // performClick runs the view's click handling as a tap would.
                view.performClick()
                AppHarness.settle()
            }
            "reboot" -> { // the phone restarts: the alarms it held are gone, and it tells the app that it has booted
                // A reboot is played as: drop the alarms, announce the boot, then list what the
                // app set up again.
                val am = AppHarness.app.getSystemService(AlarmManager::class.java)
                // Cancelling each scheduled alarm's PendingIntent empties the shadow's alarm list,
                // as a restart would.
                shadowOf(am).scheduledAlarms.forEach { am.cancel(it.operation) }
                // Limited to the app's own package, so only its receivers get the broadcast.
                AppHarness.app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(AppHarness.app.packageName))
                // Lets the boot handling run before its alarms are listed.
                AppHarness.settle()
                // Each alarm is printed with the short class name of its target and its trigger
                // time, so the script's reader can see what was armed again.
                shadowOf(am).scheduledAlarms.forEach { println("  alarm: ${shadowOf(it.operation).savedIntent.component?.shortClassName} at ${Date(it.triggerAtTime)}") }
            }
            "shot" -> shot(File(rest))
            else -> throw IllegalArgumentException("unknown action: $cmd")
        }
    }

    /**
     * Refused network targets already printed, so each appears only once per run.
     */
    private val reported = HashSet<String>()
    /**
     * How many server requests have been printed; the next show() starts at this index.
     */
    private var served = 0
    /**
     * How many data-layer pushes have been printed, used the same way as served.
     */
    private var pushes = 0
    /** A request's body as a few indented lines (long lines wrapped). */
    private fun cut(body: String): String {
        // Non-blank lines, each cut into pieces of at most 150 characters; each piece counts as
        // one line below.
        val lines = body.lines().filter { it.isNotBlank() }.flatMap { it.chunked(150) }
        // Shows at most 8 pieces, indented by six spaces. With 20 pieces, 8 are shown followed by
        // "… (12 more lines)".
        return (lines.take(8).map { "      $it" } + listOfNotNull(if (lines.size > 8) "      … (${lines.size - 8} more lines)" else null)).joinToString("\n")
    }
    /**
     * Notifications already printed; add() returns false for those seen before, so each is printed
     * once.
     */
    private val posted = HashSet<Notification>()
    /**
     * Every notification posted through the shadow NotificationManager.
     */
    private fun notices() = shadowOf(AppHarness.app.getSystemService(NotificationManager::class.java)).allNotifications
    /**
     * Joins title, text and the visible texts of any custom view with ": ". The "notification"
     * action matches its argument against this string.
     */
    private fun text(n: Notification) = (listOfNotNull(n.extras.getCharSequence(Notification.EXTRA_TITLE), n.extras.getCharSequence(Notification.EXTRA_TEXT)) +
        listOfNotNull(custom(n)).flatMap { v -> texts(v) }).joinToString(": ")
    /** The notification's custom view as the shade would show it. */
    private fun custom(n: Notification) = n.contentView?.apply(AppHarness.app, FrameLayout(AppHarness.app))
    /**
     * Walks the tree in child order and skips any hidden subtree. A clickable view with an id but
     * no text shows as "[entry name]", which names the target for "notification-button".
     */
    private fun texts(v: View): List<CharSequence> = if (v.visibility != View.VISIBLE) emptyList() else when (v) {
        is TextView -> listOf(v.text).filter { it.isNotEmpty() }
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> if (v.id != View.NO_ID && v.hasOnClickListeners()) listOf("[${v.resources.getResourceEntryName(v.id)}]") else emptyList()
    }

    /**
     * Prints what changed since the last call, after the screen itself.
     */
    private fun show() {
        print(AppHarness.screen())
        // Only the latest toast is reported, and only when its text differs from the last one
        // printed.
        ShadowToast.getTextOfLatestToast()?.takeIf { it != toast }?.let { toast = it; println("  toast: \"$it\"") }
        // Takes the unreported entries under the list's lock and prints them after releasing it.
        synchronized(AppHarness.refused) { AppHarness.refused.filter { reported.add(it) } }.forEach { println("  (kept off the network: $it)") }
        val servers = AppHarness.servers
        // Requests and bodies share indexes, so bodies[i] is the body of the i-th request.
        // Dropping the first served entries and adding the new count means each request is printed
        // once.
        synchronized(servers.requests) { servers.requests.withIndex().drop(served).also { served += it.size } }.forEach { (i, r) ->
            println("  (server: $r)")
            servers.bodies[i]?.let { println(cut(String(it))) }
        }
        // The pushed list is read under its own lock and advanced by the same drop-and-count
        // pattern as served.
        TagManager.getInstance(AppHarness.app).dataLayer.pushed.let { synchronized(it) { it.drop(pushes).also { p -> pushes += p.size } } }.forEach { println("  (data layer: $it)") }
        // New notifications are printed with the action that opens them.
        notices().filter { posted.add(it) }.forEach { println("  notification: \"${text(it)}\" (notification <text>)") }
        // A pending permission request is printed with its permissions and the two actions that
        // answer it.
        AppHarness.permissionRequest?.let { println("  permission request: ${it.requestedPermissions.joinToString()} (allow | deny)") }
    }

    /** Draws the top activity's windows (dialogs dimmed over it) into a PNG. */
    private fun shot(file: File) {
        // The first window is the activity's and sets the size of the picture; later windows, such
        // as dialogs, are drawn over it in order.
        val ws = AppHarness.windows()
        val base = ws.firstOrNull() ?: throw IllegalStateException("no window")
        // ARGB_8888 keeps the alpha that dimming and window drawing need.
        val bmp = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        for (w in ws) {
            val lp = w.layoutParams as WindowManager.LayoutParams
            // A window with FLAG_DIM_BEHIND first darkens everything drawn so far: dimAmount 0.6
            // gives black at alpha 153.
            if (w !== base && lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) c.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            val r = Rect()
            // Places the window inside the base frame by its gravity and x/y offsets. A centred
            // 200×100 dialog in a 720×1560 base lands at left 260, top 730.
            Gravity.apply(lp.gravity, w.width, w.height, Rect(0, 0, base.width, base.height), lp.x, lp.y, r)
            // save/restore undoes the translation, so each window starts from the base's origin.
            c.save(); c.translate(r.left.toFloat(), r.top.toFloat()); w.draw(c); c.restore()
        }
        // Creates any missing parent folders, so a script may name a new folder.
        file.absoluteFile.parentFile?.mkdirs()
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  (wrote ${file.path}, ${bmp.width}x${bmp.height})")
    }

    companion object {
        /**
         * Lets the runner start from the command line with the script path as its first argument.
         */
        @JvmStatic fun main(args: Array<String>) {
            // run() reads this property, since JUnit gives the test method no arguments.
            System.setProperty("uvsense.actions", args.firstOrNull() ?: "-")
            // Turns off pre-instrumented jars, so the Android classes are instrumented for this
            // run.
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            System.setProperty("org.robolectric.classesToNotInstrumentRegex", "us\\.ixdelin\\.uvsense\\.apis\\.\\w+\\.\\w+Service") // Retrofit refuses interfaces given one
            // Runs the single test method, run(), under the Robolectric runner named on the class.
            val result = JUnitCore().run(AppLauncher::class.java)
            // Prints each failure's stack trace, an app crash included, before exiting.
            result.failures.forEach { println("! ${it.trace}") }
            // Exits with 1 when the run failed, so a calling shell sees the failure.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
