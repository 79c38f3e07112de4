/*
 * Shows the detail screen for one recorded activity taken from the launching intent: a map with
 * start and end markers and the recorded path, the address and start time, weather and pollution
 * cards, and a two-point UV gain chart. onCreate stores the parcelable in the lateinit field
 * before anything else, because every later step reads it, including the map callback and the
 * delayed chart update. The map arrives asynchronously, and googleMap is set only inside that
 * callback, so updatePolyLine runs from there. Tabs on the pollution card open the description
 * screen with a fixed pollutant code, and each click first passes a click-threshold check.
 */
package us.ixdelin.uvsense.controllers.userActivities

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView
import com.github.mikephil.charting.data.Entry
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.RoundCap
import org.jetbrains.anko.startActivity
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.controllers.bases.BaseActivity
import us.ixdelin.uvsense.controllers.main.PollutantDescriptionActivity
import us.ixdelin.uvsense.extensions.hide
import us.ixdelin.uvsense.models.PerformedActivity
import us.ixdelin.uvsense.models.UserActivity
import us.ixdelin.uvsense.utils.Do
import us.ixdelin.uvsense.utils.isClickNotWithInThreshold
import us.ixdelin.uvsense.utils.timeOfDayMapper
import us.ixdelin.uvsense.views.CustomFontTextView
import us.ixdelin.uvsense.views.LocationDateTimeCardView
import us.ixdelin.uvsense.views.PollutionConsolidatedCardView
import us.ixdelin.uvsense.views.UVChartCardUpdatedView
import us.ixdelin.uvsense.views.WeatherCardViewForActivity
import java.util.Calendar
import java.util.Locale

class PerformedActivityDetailActivity : BaseActivity() {

    /**
     * Stays null until the getMapAsync callback assigns it; every use goes through a safe call, so
     * any map work before then does nothing.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Assigned at the start of onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var performedActivity: PerformedActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_performed_activity_detail)

        // The extra key must match the one the launching screen uses to put the parcelable.
        performedActivity = intent.getParcelableExtra("performedActivity")

        // Turns startedAtMS, converted to a Long millisecond timestamp, into a Date for the
        // date-time card.
        val performedDateTime = Calendar.getInstance(Locale.US).run {
            timeInMillis = performedActivity.startedAtMS.toLong()
            time
        }
        // The header joins the mapped time-of-day text and the activity's label with a single
        // space.
        findViewById<CustomFontTextView>(R.id.header_title).text =
                "${timeOfDayMapper(performedActivity.timeOfDay)} ${UserActivity
                        .forId(performedActivity.activityId).labelName}"

        findViewById<ImageView>(R.id.back_button).setOnClickListener {
            finish()
        }

        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map ->
            googleMap = map
            // Bottom padding equal to the shadow height moves the map's centre and controls up, so
            // they are not hidden under the bottom shadow.
            googleMap?.setPadding(0, 0, 0, this.resources.getDimension(R.dimen.activity_detail_map_bottom_shadow_height).toInt())


            // An anchor of (0.5, 0.5) centres the icon on the coordinate; only the start marker
            // gets a title.
            googleMap?.addMarker(MarkerOptions().position(performedActivity.startLocation).title(performedActivity.address)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_start_marker)))

            // The end marker reuses the start icon, so only the title tells the two apart.
            googleMap?.addMarker(MarkerOptions().position(performedActivity.endLocation)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_start_marker)))

            // The camera centres on the start point at zoom 14; it is not fitted to the whole
            // path.
            googleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(
                CameraPosition.Builder().target(performedActivity.startLocation).zoom(14f).build()
            ))
            updatePolyLine()
        }

        findViewById<LocationDateTimeCardView>(R.id.activity_performed_activity_detail_location_date_time_card)
            .setLocation(performedActivity.address)
        findViewById<LocationDateTimeCardView>(R.id.activity_performed_activity_detail_location_date_time_card)
            .setDateTime(performedDateTime)

        // Without location data, both cards are hidden. Otherwise, nested values reach the setters
        // through safe calls, so a missing conditions, pollutants or pollen value is passed as
        // null.
        if (performedActivity.locationData != null) {
            findViewById<WeatherCardViewForActivity>(R.id.activity_performed_activity_detail_weather_card)
                .setWeatherConditions(performedActivity.locationData?.conditions, performedActivity.locationData?.pollutants?.aqi)

            findViewById<PollutionConsolidatedCardView>(R.id.activity_performed_activity_detail_pollution_consolidated_card)
                .setAqiValue(performedActivity.locationData?.pollutants?.aqi)
            findViewById<PollutionConsolidatedCardView>(R.id.activity_performed_activity_detail_pollution_consolidated_card)
                .setPollenLevel(performedActivity.locationData?.pollen)
            findViewById<PollutionConsolidatedCardView>(R.id.activity_performed_activity_detail_pollution_consolidated_card)
                .setUVIndex(performedActivity.locationData?.conditions?.uvIndex)
        } else {
            findViewById<WeatherCardViewForActivity>(R.id.activity_performed_activity_detail_weather_card).visibility = View.GONE
            findViewById<PollutionConsolidatedCardView>(R.id.activity_performed_activity_detail_pollution_consolidated_card).visibility = View.GONE
        }

        /**
         * Below is rather uv.gain graph
         */
        val entries  = arrayListOf<Entry>().apply {
            // The line runs from x 0 to x 24, and both y values are shifted up by 3; for example,
            // uvGainPercent 10 gives points (0, 3) and (24, 13).
            this.add(Entry(0f, 3f))
            this.add(Entry(24f, performedActivity.uvGainPercent + 3f))
        }

        Do.after(100L) {
            // Skips the chart update if the screen is already closing when the block runs.
            if (!isFinishing) {
                findViewById<UVChartCardUpdatedView>(R.id.activity_performed_activity_detail_uv_and_air_quality_chart_card)
                    .setUVChartValue(entries)
                findViewById<UVChartCardUpdatedView>(R.id.activity_performed_activity_detail_uv_and_air_quality_chart_card)
                    .showCustomLabels(false)
            }
        }




        // Both run after the layout is set, because they look up views in it.
        hideLinks()
        setListeners()

    }


    private fun hideLinks() {
        val ivUvMoreLink = findViewById<ImageView>(R.id.iv_uv_more_link)
        // The view may be absent from the layout, and the null check skips it in that case.
        if (ivUvMoreLink != null) {
            ivUvMoreLink.hide(0L)
        }

        val ivAirQualityLink = findViewById<ImageView>(R.id.iv_air_quality_link)
        if (ivAirQualityLink != null) {
            ivAirQualityLink.hide(0L)
        }

        val ivPollentLevelLink = findViewById<ImageView>(R.id.iv_pollen_level_link)
        if (ivPollentLevelLink != null) {
            ivPollentLevelLink.hide(0L)
        }
    }

    private fun setListeners() {

        // All three tabs are looked up inside the pollution card, not in the activity layout as a
        // whole.
        findViewById<PollutionConsolidatedCardView>(R.id.activity_performed_activity_detail_pollution_consolidated_card).findViewById<ConstraintLayout>(
            R.id.uv_index_tab
        )
            .setOnClickListener {
                // When the check returns false, the click is dropped and no screen opens.
                if (!isClickNotWithInThreshold())
                    return@setOnClickListener

                // Passes the code "UVI" under the key pollutant_name; the other tabs pass "POLLEN"
                // and "BAQI".
                startActivity<PollutantDescriptionActivity>("pollutant_name" to "UVI")
            }

        findViewById<PollutionConsolidatedCardView>(R.id.activity_performed_activity_detail_pollution_consolidated_card).findViewById<ConstraintLayout>(
            R.id.pollen_level_tab
        )
            .setOnClickListener {
                if (!isClickNotWithInThreshold())
                    return@setOnClickListener

                startActivity<PollutantDescriptionActivity>("pollutant_name" to "POLLEN")
            }

        findViewById<PollutionConsolidatedCardView>(R.id.activity_performed_activity_detail_pollution_consolidated_card).findViewById<ConstraintLayout>(
            R.id.air_quality_tab
        )
            .setOnClickListener {
                if (!isClickNotWithInThreshold())
                    return@setOnClickListener

                startActivity<PollutantDescriptionActivity>("pollutant_name" to "BAQI")
            }

    }



    private fun updatePolyLine() {

        // If runPath is null, the array stays empty and a polyline with no points is still added.
        var latLngs = arrayOf<LatLng>()

        performedActivity.runPath?.forEach { latLng ->
            val point = LatLng(latLng.lat, latLng.lng)

            // plus returns a new array, so latLngs is reassigned for each point.
            latLngs = latLngs.plus(point)
        }


        // Runs only after the map is set; the safe call on the result means styling is skipped if
        // no polyline is returned.
        googleMap?.addPolyline(
            PolylineOptions().clickable(false).add(*latLngs))?.apply {
            stylePolyline(this)
        }


    }

    /**
     * Sets round caps and joints, a width in pixels from the dimension resource, and the primary
     * colour.
     */
    private fun stylePolyline(polyline: Polyline) {
        polyline.apply {
            endCap = RoundCap()
            width = resources.getDimension(R.dimen.map_polyline_thickness)
            color = getColor(R.color.colorPrimary)
            jointType = JointType.ROUND
        }
    }

    override fun canShowFullScreenNotification(): Boolean {
        return true
    }

    /**
     * Clears the texts of the weather, pollution and UV chart cards.
     */
    override fun resetAllText() {
        findViewById<WeatherCardViewForActivity>(R.id.activity_performed_activity_detail_weather_card).resetAllTexts()
        findViewById<PollutionConsolidatedCardView>(R.id.activity_performed_activity_detail_pollution_consolidated_card).resetAllTexts()
        findViewById<UVChartCardUpdatedView>(R.id.activity_performed_activity_detail_uv_and_air_quality_chart_card).resetAllTexts()
    }

}
