/*
 * Walks sensor pairing and scanning through the app's screens. Each test starts on the dashboard
 * through home, sometimes with a sensor already paired, then presents tags built by data and
 * serialRecord through AppHarness.nfc. It then checks the screen text and the stored Sensor,
 * ReadingPair and DayData. home places the phone where it is local solar noon, so scans run in
 * daylight. When a helper cannot find a view, the failure becomes an assertion error that carries
 * a dump of the screen.
 */
package us.ixdelin.uvsense.sensor

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Application
import com.vicpin.krealmextensions.queryAll
import devicestubs.ShadowNdef
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import us.ixdelin.uvsense.AppHarness
import us.ixdelin.uvsense.controllers.main.HomeActivity
import us.ixdelin.uvsense.models.DayData
import us.ixdelin.uvsense.models.Reading
import us.ixdelin.uvsense.models.ReadingPair
import us.ixdelin.uvsense.models.Sensor
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.getNFCReaderPosition
import us.ixdelin.uvsense.utils.saveNFCReaderPosition
import us.ixdelin.uvsense.utils.saveUserEmail
import us.ixdelin.uvsense.utils.saveUserMovedToHomeScreen
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/** Sensor pairing and scans through the screens, with tags built as the decoder (getDataAsUVSense) reads them. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = [ShadowNdef::class], instrumentedPackages = ["us.ixdelin.uvsense"])
class SensorTest {
    /**
     * 14 hex digits, so 7 bytes once serialRecord parses them. It is also the tagId the tests look
     * sensors up by.
     */
    private val serial = "04A1B2C3D4E5F6"

    /** Record 0: firmware 1.0.0 at bytes 3-5, the value after discharge at bytes 6-7, the first value at 8-9 (low byte first). */
    private fun data(first: Int, after: Int = 0) =
        byteArrayOf(0, 0, 0, 1, 0, 0, after.toByte(), (after shr 8).toByte(), first.toByte(), (first shr 8).toByte(), 0, 0)

    /** Record 1: "uvsense" at bytes 3-9, the 7-byte serial at 10-16. */
    private fun serialRecord(magic: String = "uvsense") =
        ByteArray(3) + magic.toByteArray() + serial.chunked(2).map { it.toInt(16).toByte() } + 0

    /**
     * Shuts the harness after each test, so the next test starts a fresh app.
     */
    @After fun stop() = AppHarness.stop()

    private fun home(sensor: Sensor? = null) {
        AppHarness.start(launch = false)
        User.save(User(firstName = "Ann", lastName = "Lee", email = "ann@example.com", password = "", isOnboardingComplete = true))
        saveUserEmail("ann@example.com")
        saveUserMovedToHomeScreen()
        // Saving reader position 0 with the sensor means the scanner does not first ask where the
        // phone's reader is.
        sensor?.let { User.addSensor(it); saveNFCReaderPosition(0) }
        // Location permission is granted, so the app uses the position set below.
        shadowOf(AppHarness.app as Application).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        // on the equator at local noon: daylight whatever the host's hour
        val h = Calendar.getInstance(TimeZone.getTimeZone("UTC")).let { it[Calendar.HOUR_OF_DAY] + it[Calendar.MINUTE] / 60.0 }
        // h is the UTC hour with fraction. At h = 15.5: (12 - 15.5) * 15 = -52.5, +540 = 487.5, %
        // 360 = 127.5, -180 = -52.5, where it is now noon.
        AppHarness.location(1.0, ((12 - h) * 15 + 540) % 360 - 180)
        assertTrue(AppHarness.launch() is HomeActivity)
    }

    /**
     * Turns a NoSuchElementException from the harness into an AssertionError with the current
     * screen dump appended.
     */
    private fun <T> seen(f: () -> T): T = try { f() } catch (e: NoSuchElementException) { throw AssertionError(e.message + "\n" + AppHarness.screen(), e) }
    /** Taps, after closing the app's full-screen notice (e.g. "The UV index is high") if one stands over the screen. */
    private fun tap(t: String) = seen { while (AppHarness.find("tv_well_noted") != null) AppHarness.tap("tv_well_noted"); AppHarness.tap(t) }
    private fun type(id: String, t: String) = seen { AppHarness.type(id, t) }

    /**
     * Looks for the text in quotes in the screen dump, and fails with the whole dump as the
     * message.
     */
    private fun shown(text: String) = AppHarness.screen().let { assertTrue(it, "\"$text\"" in it) }

    /**
     * Gives null when the default user has no sensor with this serial.
     */
    private fun sensor() = User.getDefault().sensorWith(serial)

    @Test fun locateNfcAntenna() {
        home()
        tap("iv_scanner") // no reader position yet: this unknown model asks where its reader is
        tap("Try to scan here")
        // Six seconds pass with no tag in the field.
        AppHarness.advance(6000) // nothing there
        tap("Unable to find a sensor?")
        tap("Try the next area")
        tap("Try to scan here")
        AppHarness.nfc(data(1024), serialRecord())
        shown("A new sensor was found.")
        tap("Close")
        // After one "Try the next area", the saved reader position is 1.
        assertEquals(1, getNFCReaderPosition())
        shown("Proceed")
    }

    @Test fun pairSensorWithNameAndLocation() {
        home()
        tap("iv_scanner")
        tap("Try to scan here")
        AppHarness.nfc(data(1024), serialRecord()) // 1024 of 16383 is 28 of 450
        tap("Close")
        type("sensorNameEditText", "Beach sensor")
        tap("Proceed")
        tap("Hat")
        tap("Done")
        assertTrue(AppHarness.top is HomeActivity)
        val s = sensor()!!
        // veryFirstAdc0 holds the scaled first value, not the raw 1024.
        assertEquals(listOf("Beach sensor", "Hat", 28), listOf(s.name, s.location, s.veryFirstAdc0))
        assertEquals(0, getNFCReaderPosition())
    }

    /**
     * The first pairing is dated an hour ago.
     */
    private fun pairedSensor() = Sensor(tagId = serial, name = "Beach sensor", location = "Hat",
        firstPairingDate = Date(System.currentTimeMillis() - 3_600_000), veryFirstAdc0 = 28)

    @Test fun scanStoresTheUvReading() {
        home(pairedSensor())
        tap("iv_scanner")
        // On the same scale, 0x2000 = 8192 gives 8192 * 450 / 16383 ≈ 225, and 0x0800 = 2048 gives
        // ≈ 56.
        AppHarness.nfc(data(0x2000), serialRecord(), data(0x2000, 0x0800)) // 225 before, 56 after
        shown("Beach sensor")
        AppHarness.advance(12_000) // held through the discharge
        tap("Close")
        assertTrue(AppHarness.top is HomeActivity)
        val pair = ReadingPair().queryAll().single()
        assertEquals(listOf(225, 56), listOf(pair.initialReading!!.adc0, pair.finalReading!!.adc0))
        assertTrue("uva ${pair.uva}", pair.uva > 0 && pair.uvb > 0 && pair.uvGain == pair.uva + pair.uvb)
        // After the scan, the sensor's baseline is the final reading's value.
        assertEquals(56, sensor()!!.baselineAdc)
        val today = DayData.TODAY.agtDayData
        assertEquals(1, today.numOfReadingPairs)
        // The day's total equals this single pair's gain.
        assertEquals(pair.uvGain.toFloat(), today.totalUV, 1e-6f)
    }

    @Test fun manageMySensors() {
        home(pairedSensor())
        // Two pairs are saved directly without scanning, so the profile shows "2 scans".
        repeat(2) { ReadingPair(initialReading = Reading(tagId = serial, adc0 = 100), finalReading = Reading(tagId = serial), tagId = serial).saveReadingPair() }
        tap("profile_tab")
        shown("2 scans")
        tap("Beach sensor")
        type("sensorNameEditText", "Shore sensor")
        tap("Proceed")
        tap("Shoe")
        tap("Done")
        assertTrue(AppHarness.top is HomeActivity)
        assertEquals(listOf("Shore sensor", "Shoe"), sensor()!!.let { listOf(it.name, it.location) })
        shown("Shore sensor")
        shown("Shoe")
    }

    /** A tag that is not a sensor: wrong magic in record 1, or a data record of another length. */
    @Test fun tagThatIsNotASensorIsRefused() {
        home()
        tap("iv_scanner")
        tap("Try to scan here")
        AppHarness.nfc(data(1024), serialRecord("uvsensx"))
        shown("This tag is not a UVSense sensor.")
        tap("Try another sensor")
        // Record 0 cut to 11 bytes, with a valid serial record, must be refused as well.
        AppHarness.nfc(data(1024).copyOf(11), serialRecord())
        shown("This tag is not a UVSense sensor.")
        assertNull(sensor())
    }
}
