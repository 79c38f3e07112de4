/*
 * Robolectric tests, driven through AppHarness, of the dashboard, pollutant, trends and
 * UV-exposure screens and of two background workers. Each test first calls user() to seed the
 * store without launching, then launches, taps views by their id names and reads the shown texts
 * through texts() and text(). The expected percentages follow from the seeded reading pairs. No
 * worker is scheduled by WorkManager here: runWorker builds one by reflection and runs doWork on a
 * thread of its own while the test thread keeps settling the app.
 */
package us.ixdelin.uvsense.environment

import android.widget.TextView
import androidx.work.WorkInfo
import android.content.Context
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import java.util.UUID
import kotlin.concurrent.thread
import androidx.work.WorkManager
import us.ixdelin.uvsense.worker.LocationDataFetchingWorker
import com.vicpin.krealmextensions.queryAll
import devicestubs.ShadowNdef
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import us.ixdelin.uvsense.AppHarness
import us.ixdelin.uvsense.controllers.main.PollutantDescriptionActivity
import us.ixdelin.uvsense.controllers.main.ProtectionProductsActivity
import us.ixdelin.uvsense.controllers.main.UVExposureDetailActivity
import us.ixdelin.uvsense.controllers.trends.TrendsActivity
import us.ixdelin.uvsense.models.AggregateDayData
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.models.Reading
import us.ixdelin.uvsense.models.ReadingPair
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.saveUserEmail
import us.ixdelin.uvsense.utils.saveUserMovedToHomeScreen
import us.ixdelin.uvsense.worker.YesterdayDataSavingWorker
import java.util.Calendar
import java.util.Date
import kotlin.math.roundToInt

/** Environment and UV exposure. A fair-skinned user (daily dose 0.044) with readings: today 25%, yesterday 123%, 9 days ago 50%. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = [ShadowNdef::class], instrumentedPackages = ["us.ixdelin.uvsense", "androidx.work"])
class EnvironmentTest {
    /**
     * Tears the harness down after every test; each test starts it again through user().
     */
    @After fun stop() = AppHarness.stop()

    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), used to date the seeded user and readings
     * back from now.
     */
    private val day = 86400000L

    /**
     * Must run before AppHarness.launch(): it starts the harness unlaunched so that the user, the
     * saved email, the home-screen flag and the readings are all in place when the first screen
     * reads them.
     */
    private fun user() {
        AppHarness.start(launch = false)
        // The account dates from three days ago, so the reading from nine days ago is older than
        // the account.
        User.save(User(firstName = "Ann", lastName = "Lee", email = "ann@example.com", password = "", isOnboardingComplete = true,
            skinTone = 2, createdAt = Date(Date().time - 3 * day)))
        saveUserEmail("ann@example.com")
        saveUserMovedToHomeScreen()
        // Each entry is days ago to (uva, uvb). With the class comment's dose of 0.044, today's
        // 0.010 + 0.0012 = 0.0112 is about 25.5% (shown "25"), and yesterday's 0.050 + 0.004 =
        // 0.054 is about 122.7% (shown "123").
        for ((daysAgo, uv) in listOf(0L to (0.010 to 0.0012), 1L to (0.050 to 0.004), 9L to (0.020 to 0.002)))
            ReadingPair(initialReading = Reading(tagId = "t1"), finalReading = Reading(tagId = "t1"), tagId = "t1",
                uva = uv.first, uvb = uv.second, date = Date(Date().time - daysAgo * day)).saveReadingPair()
    }

    /** The texts of the views with this id in the top window, top to bottom. */
    private fun texts(id: String) = AppHarness.window()!!.let { AppHarness.seen(it) }.filter { AppHarness.idName(it) == id }.map { (it as TextView).text.toString() }
    /**
     * Throws NoSuchElementException when no view has this id. texts() throws ClassCastException
     * when a matching view is not a TextView.
     */
    private fun text(id: String) = texts(id).first()
    /** WorkManager's part: runs the worker on a thread of its own (its requests reach no JobScheduler under the harness). */
    private fun runWorker(c: Class<out Worker>) {
        // The WorkManager instance supplies the configuration's executor, task executor and worker
        // factory, so the worker gets the same plumbing a scheduled run would.
        val wm = WorkManagerImpl.getInstance()!!
        // Needs the worker's (Context, WorkerParameters) constructor. The parameters give a fresh
        // id, empty input, no tags and run attempt 0.
        val w = c.getConstructor(Context::class.java, WorkerParameters::class.java).newInstance(AppHarness.app, WorkerParameters(UUID.randomUUID(),
            Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, wm.configuration.executor, wm.workTaskExecutor, wm.configuration.workerFactory))
        // doWork runs off the test thread, so the test thread stays free to drive the app while
        // the worker waits on it.
        val t = thread { w.doWork() }
        // Settles in 100-unit steps while the worker is alive, then settles once more to let the
        // app process what the worker's last steps queued.
        while (t.isAlive) AppHarness.settle(100)
        AppHarness.settle()
    }
    /**
     * Leaves out the row kept under the default cache id, so only rows saved for fetched places
     * remain.
     */
    private fun rows() = LocationData().queryAll().filter { it._ID != LocationData.DEFAULT_CACHE_ID }

    @Test fun fetchLocationAndConditions() {
        user()
        AppHarness.location(43.65, -79.38)
        AppHarness.launch()
        AppHarness.tap("bt_allow_permission")
        AppHarness.answerPermissions(true)
        // single() also checks that granting the permission stored exactly one place.
        val row = rows().single()
        assertEquals(43.65, row.lat, 1e-9); assertEquals(-79.38, row.lng, 1e-9)
        assertNotNull(row.pollen)
        assertEquals(row.pollutants!!.aqi.toString(), text("tv_aqi_val"))
        assertEquals("${row.conditions!!.humidity.roundToInt()}%", text("weather_value"))
        AppHarness.location(-33.87, 151.21) // half an hour later, LocationDataFetchingWorker at another place
        runWorker(LocationDataFetchingWorker::class.java)
        // Sorting by lastLocationTime puts the row from launch first and the worker's row second,
        // so both places must be kept as separate rows.
        assertEquals(listOf(43.65, -33.87), rows().sortedBy { it.lastLocationTime }.map { it.lat })
    }

    @Test fun dashboard() {
        user()
        AppHarness.launch()
        AppHarness.tap("bt_not_allow_permission") // no permission: the place comes from the IP lookup
        // 25 is today's total share of the daily dose; the UVA and UVB rings show their own shares
        // of the same reading.
        assertEquals(listOf("25", "24", "50"), listOf("tv_stroke_percent", "tv_uva_stroke_percent", "tv_uvb_stroke_percent").map { text(it) })
        // With the permission denied, the AQI card must match the pollutants cached in
        // LocationData.
        assertEquals(LocationData.cachedPollutants!!.aqi.toString(), text("tv_aqi_val"))
        AppHarness.tap("tv_mode_protection")
        AppHarness.tap("tv_choose_product")
        assertTrue(AppHarness.top is ProtectionProductsActivity)
    }

    @Test fun pollutantExplanationCharts() {
        user()
        AppHarness.launch()
        AppHarness.tap("bt_not_allow_permission")
        // Read before tapping the card, so the detail screen and its weekly average can both be
        // compared with the same cached value.
        val aqi = LocationData.cachedPollutants!!.aqi.toString()
        AppHarness.tap("card_aqi")
        assertTrue(AppHarness.top is PollutantDescriptionActivity)
        assertEquals(aqi, text("tv_current_value"))
        AppHarness.tap("fl_card_trends_week")
        assertEquals("This week", text("tv_trends_nav_text"))
        assertEquals(aqi, text("tv_average_value"))
        AppHarness.back()
        AppHarness.tap("card_pollen")
        assertEquals("Pollen index", text("header_title"))
    }

    @Test fun trends() {
        user()
        AppHarness.launch()
        AppHarness.tap("bt_not_allow_permission")
        AppHarness.tap("profile_tab")
        AppHarness.tap("card_trends")
        assertTrue(AppHarness.top is TrendsActivity)
        // The day view opens on today: 0.0112 of 0.044 gives 25%.
        assertEquals("25%", text("tv_highlight_indicator_value_day"))
        AppHarness.tap("iv_trends_nav_back")
        assertEquals("Yesterday", text("tv_trends_nav_text"))
        // Yesterday's 0.054 of 0.044 rounds to 123%, which the screen labels as high risk.
        assertEquals("123%", text("tv_highlight_indicator_value_day"))
        assertEquals("High risk", text("tv_indicator_value_day"))
        AppHarness.tap("fl_card_trends_week")
        assertEquals("This week", text("tv_trends_nav_text"))
        // Within this week only today is below the dose; the reading from nine days ago falls
        // outside it.
        assertEquals("1 day", text("tv_indicator_highlight_value_min_non_day")) // today, safe
    }

    @Test fun uvExposureDetail() {
        user()
        AppHarness.launch()
        AppHarness.tap("bt_not_allow_permission")
        AppHarness.tap("stroke_meter")
        assertTrue(AppHarness.top is UVExposureDetailActivity)
        assertEquals("25%", text("tv_highlight_indicator_value_day"))
        AppHarness.tap("fl_card_trends_month")
        val now = Calendar.getInstance()
        val yesterday = Calendar.getInstance().apply { add(Calendar.DATE, -1) }
        // On the first day of a month yesterday falls in the previous month, so the month view
        // then has no day over the dose and shows "0 days".
        val high = if (yesterday.get(Calendar.MONTH) == now.get(Calendar.MONTH)) "1 day" else "0 days"
        assertEquals(high, text("tv_indicator_highlight_value_max_non_day"))
    }

    @Test fun yesterdaySummaryAtMidnight() {
        user()
        AppHarness.launch()
        // Launching must not yet have written any day summary.
        assertTrue(AggregateDayData().queryAll().isEmpty())
        // Counts enqueued requests tagged with the worker's class name, so the check below sees
        // the request the worker adds for itself.
        fun enqueued() = WorkManager.getInstance().getWorkInfosByTag(YesterdayDataSavingWorker::class.java.name).get().count { it.state == WorkInfo.State.ENQUEUED }
        val before = enqueued()
        runWorker(YesterdayDataSavingWorker::class.java) // just after midnight
        // Only yesterday's pair is summed: 0.050 + 0.004 = 0.054 total UV, and 123 is its share of
        // the dose in percent.
        val agg = AggregateDayData().queryAll().single()
        assertEquals(1, agg.numOfReadingPairs)
        assertEquals(0.054f, agg.totalUV, 1e-6f)
        assertEquals(123, agg.totalUVExposure)
        assertEquals(before + 1, enqueued()) // enqueued again for the next night
    }
}
