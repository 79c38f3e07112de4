package us.ixdelin.uvsense.protection

import android.widget.TextView
import java.util.TimeZone
import us.ixdelin.uvsense.AppHarness
import us.ixdelin.uvsense.controllers.main.HomeActivity
import us.ixdelin.uvsense.models.SkinConcern
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.saveUserEmail
import us.ixdelin.uvsense.utils.saveUserMovedToHomeScreen

val hostZone: TimeZone = TimeZone.getDefault()

/**
 * Ann (very dry skin) on the dashboard, on the equator where the sun's time is [solarHour] now; the device's
 * zone is the place's. Without GPS the app finds the phone by its IP address (the stand-in answers this place).
 */
fun homeAt(solarHour: Double): HomeActivity {
    AppHarness.start(launch = false)
    val lon = ((solarHour - System.currentTimeMillis() / 3600_000.0 % 24) * 15 % 360 + 540) % 360 - 180
    val zone = TimeZone.getTimeZone("GMT%+d".format(Math.round(lon / 15)))
    TimeZone.setDefault(zone)
    AppHarness.servers.zone = zone
    AppHarness.servers.ipLocation.setPlace(0.0, lon, "Town", "Land", "XX", "00000")
    User.save(User(firstName = "Ann", lastName = "Lee", email = "ann@example.com", password = "",
            skinConcern = SkinConcern.SKIN_CONCERN_TWO.id, isOnboardingComplete = true))
    saveUserEmail("ann@example.com")
    saveUserMovedToHomeScreen()
    val home = AppHarness.launch() as HomeActivity
    AppHarness.tap("bt_not_allow_permission")
    return home
}

/** The texts a user sees now, dialogs last. */
fun texts(): List<String> = AppHarness.windows().flatMap { AppHarness.seen(it) }.mapNotNull { (it as? TextView)?.text?.toString() }
