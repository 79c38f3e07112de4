package us.ixdelin.uvsense

import android.app.Activity
import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.nfc.NfcAdapter
import android.os.Bundle
import android.os.Looper
import android.os.PersistableBundle
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import android.widget.AdapterView
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.work.impl.WorkManagerImpl
import devicestubs.AndroidKeyStoreProvider
import devicestubs.NfcSensor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowNfcAdapter
import org.robolectric.shadows.ShadowSystemClock
import serverstubs.LocalServers
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.time.Duration
import java.util.Collections
import java.util.Date
import java.util.IdentityHashMap
import java.util.Locale

/**
 * The device around the app, for the launcher and the tests. A test class runs with
 * `@LazyApplication(LazyApplication.LazyLoad.ON)` and `@Config(shadows = [ShadowNdef::class])`, calls [start]
 * (key store provider, server stand-ins, clock, then Robolectric creates UVPApp and the launcher activity
 * starts as from the home screen), then acts with [tap]/[type]/[back]/[nfc]/[location]/[advance]; each
 * returns with the app settled. Plays the system's part: activity stack (start, finish, results,
 * single-top), started services, permission answers, GPS fixes, JobScheduler jobs and alarms as time passes.
 */
object AppHarness {
    class Screen(val controller: ActivityController<out Activity>, val requestCode: Int) {
        val activity: Activity get() = controller.get()
    }

    val stack = ArrayList<Screen>()
    /** The app's screens are kept but not shown (the phone's Home button). */
    var background = false
        private set
    val top: Activity? get() = stack.lastOrNull()?.activity
    val app: Context get() = RuntimeEnvironment.getApplication()
    val servers = LocalServers()
    /** The last permission request still waiting for an answer. */
    var permissionRequest: ShadowActivity.PermissionsRequest? = null
    private val answered = HashSet<Any>()
    private val services = HashMap<String, ServiceController<out Service>>()
    private val jobsSeen = HashMap<Int, Long>()
    private var position: Location? = null
    private val fixed: MutableSet<Any> = Collections.newSetFromMap(IdentityHashMap()) // each new request gets a fix
    private val crashes = ArrayList<AppCrash>()
    private val main get() = shadowOf(Looper.getMainLooper())
    /** Hosts the app tried to reach: the device's network ends at this machine (a proxy that refuses). */
    val refused: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())
    /** Intents the app sent to other apps (gallery, chooser, settings), oldest first. */
    val outside = ArrayList<Intent>()
    private val surfaces = HashSet<TextureView>()
    private val host = ProxySelector.getDefault()
    private val offline = object : ProxySelector() {
        override fun select(uri: URI): List<Proxy> =
            if (uri.host == "localhost" || uri.host.startsWith("127.")) listOf(Proxy.NO_PROXY)
            else { refused += uri.host; listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 1))) }
        override fun connectFailed(uri: URI, sa: SocketAddress, e: IOException) = Unit
    }
    private var shadows: ShadowActivity? = null // any activity's: the started-activity queue is the app's

    /** The device's part, then Robolectric creates UVPApp; then (unless told not to) the launcher activity starts. */
    fun start(launch: Boolean = true): Activity? {
        stop()
        AndroidKeyStoreProvider.install()
        openJavaIo()
        servers.start()
        ProxySelector.setDefault(offline)
        // the device clock (Robolectric's starts near zero) reads the host's date; the app's own packages are
        // instrumented (@Config instrumentedPackages), and WorkManager's, so that their System.currentTimeMillis reads this clock too
        ShadowSystemClock.advanceBy(Duration.ofMillis(Date().time - SystemClock.uptimeMillis()))
        servers.clock = { System.currentTimeMillis() } // the servers' "now" is the device's (this file is instrumented)
        Thread.setDefaultUncaughtExceptionHandler { t, e -> synchronized(crashes) { crashes += AppCrash("in thread ${t.name}", e) } }
        val pm = app.packageManager // Robolectric creates UVPApp from the manifest here
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_NFC, true)
        ShadowNfcAdapter.setNfcHardwareExists(true)
        NfcAdapter.getDefaultAdapter(app)?.let { shadowOf(it).setEnabled(true) }
        ShadowAlarmManager.setAutoSchedule(true)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        android.animation.ValueAnimator.setDurationScale(0f) // endless animations (the scan dialog's rings) end at once
        pm.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(android.content.ContentProvider::class.java)).create(it)
        }
        return if (launch) launch() else null
    }

    /** Taps the app's icon: starts its MAIN/LAUNCHER activity, or brings back the screens that [home] left (and lets [window] ms pass). */
    fun launch(window: Long = 3000): Activity? {
        if (background) { background = false; stack.last().controller.restart().resume().topActivityResumed(true) }
        else startActivity(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, -1)
        settle(window)
        return top
    }

    /** The phone's Home button: the app goes to the background, its screens kept (stopped). */
    fun home() {
        if (!background && stack.isNotEmpty()) { background = true; stack.last().controller.pause().saveInstanceState(Bundle()).stop() }
        settle()
    }

    // ~ the user's part

    /** Finds a view shown in the top window by id name or text, or "<id name> in <text>": of the views that share the
     *  id, the one in the row that shows the text; null when none. */
    fun find(name: String): View? {
        val views = window()?.let { seen(it) } ?: return null // the topmost match is the one a finger hits
        fun shows(v: View, text: String) = v is TextView && v.text.toString().trim().equals(text, true)
        return views.lastOrNull { idName(it) == name }
            ?: views.lastOrNull { it is TextView && it.text.toString().trim() == name }
            ?: views.lastOrNull { shows(it, name) }
            ?: Regex("(\\S+) in (.+)").matchEntire(name)?.destructured?.let { (id, row) ->
                views.filter { idName(it) == id }.map { v -> v to generateSequence(v.parent as? View) { it.parent as? View }.indexOfFirst { r -> seen(r).any { shows(it, row) } } }
                    .filter { it.second >= 0 }.minByOrNull { it.second }?.first
            }
    }

    fun tap(name: String) {
        var v: View? = find(name) ?: throw NoSuchElementException("no view shown: $name\n" + screen())
        v!!.requestRectangleOnScreen(Rect(0, 0, v.width, v.height), true)
        while (v != null) {
            val p = v.parent
            if (v.isClickable) {
                check(v.isEnabled) { "not enabled: $name" }
                app { v!!.performClick() }; break
            }
            if (p is AdapterView<*>) { val i = p.getPositionForView(v); app { p.performItemClick(v, i, p.getItemIdAtPosition(i)) }; break }
            v = p as? View
        }
        checkNotNull(v) { "nothing to tap at: $name" }
        settle()
    }

    /** A finger on the view (down and up near its top left), as a user touches a field before typing. */
    fun touch(id: String) {
        val v = find(id) ?: throw NoSuchElementException("no view shown: $id")
        val t = SystemClock.uptimeMillis()
        app { for (a in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) v.dispatchTouchEvent(MotionEvent.obtain(t, t, a, 5f, 5f, 0)) }
    }

    fun type(id: String, text: String) {
        val v = find(id) as? EditText ?: throw NoSuchElementException("no text field shown: $id")
        app { v.requestFocus(); v.setText(text); v.setSelection(v.length()) }
        settle()
    }

    /** The Back key; then lets up to [window] ms pass (less leaves time for a second press). */
    fun back(window: Long = 3000) {
        val root = window() ?: return
        app {
            root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }
        settle(window)
    }

    /** Answers the system's permission dialog: the result comes back to the activity as the system sends it, which
     *  ends the request (a later one is then asked). */
    fun answerPermissions(allow: Boolean) {
        val r = permissionRequest ?: throw IllegalStateException("no permission request")
        val a = top!!
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*r.requestedPermissions)
        permissionRequest = null
        val result = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, r.requestedPermissions).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
            IntArray(r.requestedPermissions.size) { if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED })
        val dispatch = Activity::class.java.getDeclaredMethod("dispatchActivityResult", String::class.java, Int::class.java, Int::class.java, Intent::class.java, String::class.java)
        app { try { dispatch.apply { isAccessible = true }.invoke(a, "@android:requestPermissions:", r.requestCode, Activity.RESULT_OK, result, "permission") }
            catch (e: java.lang.reflect.InvocationTargetException) { throw e.targetException } }
        settle()
    }

    /** A sensor record's bytes from its hex digits. */
    fun hex(s: String) = s.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    /** Holds a sensor to the phone (see NfcSensor); the foreground dispatch gets ACTION_NDEF_DISCOVERED. */
    fun nfc(record0: ByteArray, record1: ByteArray? = null, laterRecord0: ByteArray? = null): Boolean {
        val (tag, message) = NfcSensor.touch(record0, record1, laterRecord0)
        val adapter = shadowOf(NfcAdapter.getDefaultAdapter(app))
        val dispatch = adapter.intent.takeIf { adapter.enabledActivity != null && adapter.enabledActivity === top }
        if (dispatch != null) app { dispatch.send(app, 0, Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
            .putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, tag.id)
            .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, arrayOf(message))) }
        settle()
        return dispatch != null
    }

    /** Puts the phone at a place: location on, GPS and network providers give this fix to every request. */
    fun location(lat: Double, lon: Double) {
        val lm = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        lm.setLocationEnabled(true)
        position = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lon; accuracy = 10f }
        for (p in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            lm.setProviderEnabled(p, true)
            lm.setLastKnownLocation(p, fix(p))
        }
        fixed.clear()
        settle()
    }

    private fun fix(p: String) = Location(position).apply { provider = p; time = SystemClock.uptimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() }

    /** Lets [ms] of device time pass (handlers, alarms, jobs run when due), then settles. */
    fun advance(ms: Long) {
        val end = SystemClock.uptimeMillis() + ms
        val minStep = ms / 2000
        val timersUntil = Date().time + 1000
        while (true) {
            runReady(timersUntil)
            val now = SystemClock.uptimeMillis()
            if (now >= end) break
            val next = listOfNotNull(nextTask(), nextJob()).minOrNull() ?: end
            main.idleFor(Duration.ofMillis(maxOf(next, now + minStep).coerceIn(now + 1, end) - now))
        }
        settle()
    }

    /** Runs the app until quiet, letting short delays (up to [window] ms of device time) pass as on a phone. */
    fun settle(window: Long = 3000) {
        val end = SystemClock.uptimeMillis() + window
        // an app Timer counts as work for a second of the host's time in all, not in each pass (a sensor polled every 50 ms
        // made 60 passes of a second, and the dashboard's 60 s toggle Timer, on the host's clock, ended meanwhile)
        val timersUntil = Date().time + 1000
        while (true) {
            runReady(timersUntil)
            val next = nextTask()?.takeIf { it <= end } ?: break
            main.idleFor(Duration.ofMillis(maxOf(1, next - SystemClock.uptimeMillis())))
        }
    }

    private fun nextTask(): Long? = main.nextScheduledTaskTime.toMillis().takeIf { it > 0 }

    /** Runs what is due on the main thread and waits for the app's background work, until both are quiet; an app Timer
     *  counts as work until [timersUntil] (host time). */
    private fun runReady(timersUntil: Long) {
        val deadline = Date().time + 20_000 // host time: System.nanoTime here is the device clock
        var quiet = 0
        while (quiet < 3 && Date().time < deadline) {
            val did = app { (!main.isIdle).also { if (it) main.idle() } or pump() }
            synchronized(crashes) { crashes.firstOrNull()?.let { crashes.clear(); throw it } }
            if (did || busy(timers = Date().time < timersUntil).isNotEmpty()) quiet = 0 else quiet++ // a periodic Timer never ends
            if (!did) Thread.sleep(3)
        }
        if (quiet < 3) println("(still busy after 20 s: ${busy()})")
    }

    /** Threads running app, storage or network code, or an app Timer with a task due (a sleeping thread, an idle pool
     *  thread or the test runner's is quiet). */
    fun busy(timers: Boolean = true): List<String> = Thread.getAllStackTraces().filter { (t, st) ->
        t !== Thread.currentThread() && st.isNotEmpty() && st.none { it.className.startsWith("org.junit.") } &&
            !(st[0].className == "java.lang.Thread" && st[0].methodName.startsWith("sleep")) &&
            (st.any { f -> busyCode.any { f.className.startsWith(it) } } ||
                timers && t.state == Thread.State.TIMED_WAITING && !t.isDaemon && st.any { it.className == "java.util.TimerThread" })
    }.keys.map { it.name }

    private val busyCode = listOf("us.ixdelin.", "io.realm.", "okhttp3.RealCall", "retrofit2.", "serverstubs.",
        "androidx.work.impl.", "com.vicpin.", "org.jetbrains.anko.", "khronos.")

    // ~ the system's part

    /** One round of the system's work; true when it did something. */
    private fun pump(): Boolean {
        var did = false
        val sa = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val started = shadows?.nextStartedActivityForResult ?: break
            sa.nextStartedActivity
            startActivity(started.intent, started.requestCode); did = true
        }
        stack.lastOrNull { it.activity.isFinishing }?.let { finish(it); did = true }
        while (true) {
            val i = sa.nextStartedService ?: break
            val c = services.getOrPut(i.component!!.className) { Robolectric.buildService(Class.forName(i.component!!.className).asSubclass(Service::class.java), i).create() }
            c.withIntent(i).startCommand(0, 1); did = true
        }
        while (true) { val i = sa.nextStoppedService ?: break; services.remove(i.component!!.className)?.destroy(); did = true }
        services.entries.removeIf { (_, c) -> shadowOf(c.get()).isStoppedBySelf.also { if (it) c.destroy() } }
        top?.let { shadowOf(it).lastRequestedPermission }?.takeIf { answered.add(it) }?.let { permissionRequest = it; did = true }
        // the display hands each shown TextureView its surface (Robolectric has no GPU to do it)
        top?.window?.decorView?.let { seen(it) }?.filterIsInstance<TextureView>()?.filter { it.surfaceTextureListener != null && surfaces.add(it) }
            ?.forEach { it.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), it.width, it.height); did = true }
        position?.let { pos ->
            val lm = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            for (p in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER))
                if (lm.getLocationRequests(p).any { fixed.add(it) }) { lm.simulateLocation(fix(p)); did = true }
        }
        return runJobs() || did
    }

    private fun startActivity(intent: Intent, requestCode: Int) {
        if (intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) return // the system's dialog: answered by answerPermissions
        if (intent.action == Intent.ACTION_MAIN && intent.hasCategory(Intent.CATEGORY_HOME)) { home(); return }
        val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
        if (info == null || info.packageName != app.packageName) { outside += intent; println("(no activity of the app for $intent)"); return }
        val flags = intent.flags
        fun has(f: Int) = flags and f != 0
        val back = background // the app's screens come to the front (stopped while in the background)
        background = false
        if (has(Intent.FLAG_ACTIVITY_CLEAR_TASK)) while (stack.isNotEmpty()) destroy(stack.last(), back)
        val same = stack.indexOfLast { it.activity.javaClass.name == info.name }
        if (same >= 0 && has(Intent.FLAG_ACTIVITY_CLEAR_TOP)) {
            while (stack.size > same + 1) destroy(stack.last(), back)
            if (!has(Intent.FLAG_ACTIVITY_SINGLE_TOP) && info.launchMode == ActivityInfo.LAUNCH_MULTIPLE) destroy(stack.last(), back)
            else stack.last().controller.restart().resume()
        }
        val t = stack.lastOrNull()
        if (t != null && t.activity.javaClass.name == info.name && (has(Intent.FLAG_ACTIVITY_SINGLE_TOP) || info.launchMode != ActivityInfo.LAUNCH_MULTIPLE)) {
            if (back) t.controller.newIntent(intent).restart().resume() else t.controller.pause().newIntent(intent).resume(); return
        }
        if (!back) t?.controller?.pause()
        val c = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity::class.java), intent)
        stack += Screen(c, requestCode)
        shadows = shadowOf(c.get())
        c.create()
        if (!c.get().isFinishing) c.start().postCreate(null).resume().visible().topActivityResumed(true) // else, as on a phone, it ends unseen
        if (t != null && !back) { if (!t.activity.isFinishing) t.controller.saveInstanceState(Bundle()); t.controller.stop() }
    }

    private fun finish(s: Screen) {
        if (s !== stack.last()) { destroy(s); return }
        val started = s.activity.window.decorView.isAttachedToWindow && !background // not when it finished in onCreate (or is stopped)
        if (started) s.controller.pause()
        stack.remove(s)
        stack.lastOrNull()?.let { below ->
            if (s.requestCode >= 0) shadowOf(below.activity).callOnActivityResult(s.requestCode, shadowOf(s.activity).resultCode, shadowOf(s.activity).resultIntent)
            if (!background) below.controller.restart().resume().topActivityResumed(true)
        }
        if (started) s.controller.stop()
        if (stack.isEmpty()) background = false
        s.controller.destroy()
    }

    /** Ends an activity: the top one is resumed (unless [stopped]), the others are stopped. */
    private fun destroy(s: Screen, stopped: Boolean = false) {
        if (s === stack.last() && !stopped) s.controller.pause().stop()
        stack.remove(s)
        s.controller.destroy()
    }

    /** JobScheduler: runs each pending job once its delay (or period) has passed, through its JobService. */
    private fun runJobs(): Boolean {
        val js = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val now = SystemClock.uptimeMillis()
        var did = false
        for (job in js.allPendingJobs) {
            val since = jobsSeen.getOrPut(job.id) { now }
            if (now < since + if (job.isPeriodic) job.intervalMillis else job.minLatencyMillis) continue
            if (job.isPeriodic) jobsSeen[job.id] = now else { js.cancel(job.id); jobsSeen.remove(job.id) }
            val service = Robolectric.buildService(Class.forName(job.service.className).asSubclass(android.app.job.JobService::class.java)).create().get()
            service.onStartJob(JobParameters(null, null, job.id, job.extras ?: PersistableBundle(), Bundle(), null, 0, false, false, false, null, null, null))
            did = true
        }
        return did
    }

    private fun nextJob(): Long? {
        val js = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        return js.allPendingJobs.mapNotNull { j: JobInfo -> jobsSeen[j.id]?.let { it + if (j.isPeriodic) j.intervalMillis else j.minLatencyMillis } }.minOrNull()
    }

    // ~ windows

    /** The top activity's windows, bottom first (its own, then dialogs and pop-ups over it). */
    fun windows(): List<View> {
        val a = top?.takeUnless { background } ?: return emptyList()
        val token = a.window.attributes.token
        return WindowManagerGlobal.getInstance().windowViews.filter { v ->
            v === a.window.decorView || (v.layoutParams as? WindowManager.LayoutParams)?.token.let { it != null && (it === token || it === a.window.decorView.windowToken) }
        }.filter { it.isShown }.sortedBy { it !== a.window.decorView } // a dialog shown in onCreate is added before the activity's window
    }

    fun window(): View? = windows().lastOrNull { (it.layoutParams as? WindowManager.LayoutParams)?.flags?.and(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0 }

    /** The foreground activity, its visible fragments, the texts a user sees (with ids) in its windows, dialogs. */
    fun screen(): String = buildString {
        val a = top ?: return "== (no activity: the app is closed)\n"
        if (background) return "== (the app is in the background: ${a.javaClass.simpleName})\n"
        fun frags(f: List<Fragment>): List<String> = f.filter { it.isVisible }.flatMap { listOf(it.javaClass.simpleName) + frags(it.childFragmentManager.fragments) }
        val fm = (a as? FragmentActivity)?.supportFragmentManager
        appendLine("== ${a.javaClass.simpleName} ${fm?.fragments?.let { frags(it) } ?: emptyList()}")
        windows().forEachIndexed { i, w ->
            if (i > 0) appendLine("  -- window ${(w.layoutParams as WindowManager.LayoutParams).title}")
            for (v in seen(w)) {
                val id = idName(v)?.let { "#$it " } ?: ""
                val kind = when (v) {
                    is EditText -> "[field${if (v.text.isEmpty()) ": ${v.hint ?: ""}" else ""}] "
                    is CompoundButton -> if (v.isChecked) "[x] " else "[ ] "
                    is Button -> "[button] "
                    else -> if (v !is TextView && v.isClickable && id.isNotEmpty()) "[tap] " else ""
                } + if (!v.isEnabled && v.isClickable) "(disabled) " else ""
                val text = (v as? TextView)?.text?.toString()?.trim()?.replace("\n", " / ")
                val off = if (v.getGlobalVisibleRect(Rect())) "" else " (off screen)"
                if (!text.isNullOrEmpty() || kind.isNotEmpty()) appendLine("  $id$kind${text?.let { "\"$it\"" } ?: ""}$off")
            }
        }
        fm?.fragments?.filterIsInstance<DialogFragment>()?.filter { it.dialog?.isShowing == true }?.forEach { appendLine("  dialog: ${it.javaClass.simpleName}") }
        fun maps(f: List<Fragment>): List<GoogleMap> = f.filter { it.isVisible }.flatMap { (if (it is SupportMapFragment) listOf(mapOf(it)) else emptyList()) + maps(it.childFragmentManager.fragments) }
        fun ll(p: LatLng) = "%.4f,%.4f".format(Locale.ROOT, p.latitude, p.longitude)
        maps(fm?.fragments ?: emptyList()).forEach { m ->
            appendLine("  map: markers ${m.markers.map { ll(it.position) }.distinct()}, route ${m.polylines.lastOrNull()?.points?.joinToString(" - ") { ll(it) } ?: "none"}")
        }
    }

    /** The map that a map fragment draws (the stand-in keeps it to itself). */
    private fun mapOf(f: SupportMapFragment) = SupportMapFragment::class.java.getDeclaredField("map").apply { isAccessible = true }.get(f) as GoogleMap

    /** The views of a window a user sees, in drawing order: shown, and not under an opaque later sibling. */
    fun seen(v: View): List<View> {
        if (!v.isShown) return emptyList()
        val kids = (v as? ViewGroup)?.let { g -> (0 until g.childCount).map { g.getChildAt(it) } } ?: emptyList()
        return listOf(v) + kids.filterIndexed { i, k -> kids.drop(i + 1).none { covers(it, k) } }.flatMap { seen(it) }
    }

    private fun covers(c: View, k: View) = c.isShown && c.alpha == 1f && c.background?.opacity == PixelFormat.OPAQUE &&
        c.left <= k.left && c.top <= k.top && c.right >= k.right && c.bottom >= k.bottom

    fun idName(v: View): String? = if (v.id ushr 24 !in 1..0x7f) null else runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull()

    /** Robolectric's file-descriptor interceptor (closing a ParcelFileDescriptor, e.g. ImageView.setImageURI) reaches
     *  into java.io: opens it as `--add-opens java.base/java.io=ALL-UNNAMED` would. */
    private fun openJavaIo() {
        val u = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
        val f = java.lang.invoke.MethodHandles.Lookup::class.java.getDeclaredField("IMPL_LOOKUP")
        fun call(m: String, vararg a: Any) = u.javaClass.methods.first { it.name == m && it.parameterCount == a.size }.invoke(u, *a)
        val lookup = call("getObject", call("staticFieldBase", f)!!, call("staticFieldOffset", f)!!) as java.lang.invoke.MethodHandles.Lookup
        val module = Class::class.java.getMethod("getModule").invoke(java.io.File::class.java)
        lookup.findVirtual(module.javaClass, "implAddOpens", java.lang.invoke.MethodType.methodType(Void.TYPE, String::class.java)).invokeWithArguments(module, "java.io")
    }

    /** Ends the run: servers stopped, the device's and WorkManager's state dropped (a new process next time). */
    fun stop() {
        servers.stop()
        ProxySelector.setDefault(host)
        stack.clear(); services.clear(); outside.clear(); surfaces.clear(); jobsSeen.clear(); fixed.clear(); answered.clear(); refused.clear()
        position = null; permissionRequest = null; shadows = null; background = false
        synchronized(crashes) { crashes.clear() }
        NfcSensor.away()
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        (android.support.v4.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear() // paths of this run's folders
    }

    /** The app threw: on a phone its process would end. */
    class AppCrash(where: String, cause: Throwable) : RuntimeException("the app crashed $where: $cause", cause)

    private inline fun <T> app(f: () -> T): T = try { f() } catch (e: AppCrash) { throw e } catch (e: Throwable) { throw AppCrash("", e) }
}
