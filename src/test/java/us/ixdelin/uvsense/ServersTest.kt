package us.ixdelin.uvsense

import android.location.Location
import android.os.Looper
import com.vicpin.krealmextensions.count
import devicestubs.AndroidKeyStoreProvider
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import serverstubs.LocalServers
import serverstubs.Sky
import us.ixdelin.uvsense.apis.NetworkDataWrapper
import us.ixdelin.uvsense.apis.azureApi.SeasonalDailyHelper
import us.ixdelin.uvsense.models.Condition
import us.ixdelin.uvsense.models.ConditionalDailyProduct
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.utils.getDailyJsonVersion
import us.ixdelin.uvsense.utils.getSeasonalJsonVersion

/** The app's own clients get their answers from the server stand-ins on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class ServersTest {
    companion object {
        private val servers = LocalServers()

        @JvmStatic @BeforeClass fun start() {
            AndroidKeyStoreProvider.install()
            servers.start()
        }

        @JvmStatic @AfterClass fun stop() = servers.stop()
    }

    /**
     * Checks done() about every 20 ms for up to 20 000 ms. Each pass idles the Robolectric main
     * looper so callbacks posted there can run. The closing assertTrue checks done() once more, so
     * the test fails only if the condition is still false after the deadline.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    @Test fun productDataComesFromTheStandIn() {
        // Waits until the stored daily JSON version reaches 2, the version of the served files;
        // the seasonal version is then read without waiting.
        SeasonalDailyHelper.ensureDailySeasonalData(true)
        waitFor { getDailyJsonVersion() == 2 }
        // version 2 is the served files' (the assets' is 1)
        assertEquals(2, getSeasonalJsonVersion())
        // These row counts are what the served files are expected to load into the store.
        assertEquals(8L, Condition().count())
        assertEquals(28L, ConditionalDailyProduct().count())
        assertTrue(servers.requests.contains("GET product-data.example/storage/DATA/Daily/en_us_daily.json"))
    }

    @Test fun conditionsAreComputedForTheLocationGiven() {
        val now = System.currentTimeMillis()
        servers.clock = { now }
        val sydney = Location("gps").apply { latitude = -33.87; longitude = 151.21 }
        var received: LocationData? = null
        androidx.work.WorkManager.initialize(org.robolectric.RuntimeEnvironment.getApplication(), androidx.work.Configuration.Builder().build()) // as its provider does on a phone: the fetch starts reminders
        NetworkDataWrapper().getData(Pair(sydney, "Sydney")) { received = it }
        waitFor { received != null }
        val data = received!!
        // Rise and set are computed for the start of the day in the servers' zone and are in
        // milliseconds; the app keeps seconds, hence the division by 1000.
        val (rise, set) = Sky.riseSet(Sky.startOfDay(now, servers.zone), -33.87, 151.21)
        assertEquals(rise / 1000, data.conditions!!.sunriseTime)
        assertEquals(set / 1000, data.conditions!!.sunsetTime)
        assertEquals(Sky.uvIndex(now, -33.87, 151.21), data.conditions!!.uvIndex, 0.0)
        // Converted with F = C × 9/5 + 32 (for example 20 gives 68), allowing a 0.01 difference.
        assertEquals(Sky.temperature(now, -33.87, 151.21) * 9 / 5 + 32, data.conditions!!.temperature, 0.01)
        assertTrue(data.pollutants!!.aqi in 0..100)
        assertTrue(data.pollen!!.index in 0.0..4.0)
        // The forecast path ends with the latitude and longitude passed to getData, so the Sydney
        // location is the one that was queried.
        assertTrue(servers.requests.any { it.startsWith("GET api.darksky.net/forecast/") && it.endsWith("/-33.87,151.21") })
    }
}
