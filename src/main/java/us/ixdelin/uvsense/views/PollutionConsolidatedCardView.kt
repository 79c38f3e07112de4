package us.ixdelin.uvsense.views

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.Pair
import android.view.View
import android.widget.FrameLayout
import kotlin.math.roundToInt
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.models.AirQualityLevel
import us.ixdelin.uvsense.models.Pollen
import us.ixdelin.uvsense.utils.getPollenDescTextAndColor
import us.ixdelin.uvsense.utils.getUVIndexDescTextAndColor

/**
 * Card with three tabs (UV index, air quality, pollen level), each showing a value and its level
 * text in the level's colour. Like AqiCardView, a null value leaves a tab as it was; a value still
 * holding its no-data marker (Float.MIN_VALUE, or Int.MIN_VALUE for the AQI) shows N/A.
 */
class PollutionConsolidatedCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var uvIndex: Double? = null
    private var aqiValue: Int? = null
    private var pollen: Pollen? = null

    init {
        addView(View.inflate(context, R.layout.card_pollution_consolidated, null))
        resetAllTexts()
    }

    fun setUVIndex(value: Double?) {
        if (value == null) return
        uvIndex = value
        resetAllTexts()
    }

    fun setAqiValue(value: Int?) {
        if (value == null) return
        aqiValue = value
        resetAllTexts()
    }

    fun setPollenLevel(value: Pollen?) {
        if (value == null) return
        pollen = value
        resetAllTexts()
    }

    /**
     * Redoes the labels and the stored values' texts from the current languageContext.
     */
    fun resetAllTexts() {
        val lc = UVPApp.appContext.languageContext
        val uv = uvIndex?.takeIf { it != Float.MIN_VALUE.toDouble() }
        val aqi = aqiValue?.takeIf { it != Int.MIN_VALUE }
        val pollenIndex = pollen?.index?.takeIf { it != Float.MIN_VALUE.toDouble() }
        setTab(R.id.uv_index_tab, lc.getString(R.string.uv_index), uv?.roundToInt()?.toString(), uv?.let { getUVIndexDescTextAndColor(it) })
        setTab(R.id.air_quality_tab, lc.getString(R.string.air_quality), aqi?.toString(),
                aqi?.let { AirQualityLevel.getBAQI(it) }?.let { Pair(lc.getString(it.labelId), it.colorLabelId) })
        setTab(R.id.pollen_level_tab, lc.getString(R.string.pollen_level), pollenIndex?.toString(), pollenIndex?.let { getPollenDescTextAndColor(it) })
    }

    /**
     * Hides the "more" arrows of the three tabs.
     */
    fun hideElipses() {
        listOf(R.id.iv_uv_more_link, R.id.iv_air_quality_link, R.id.iv_pollen_level_link).forEach { findViewById<View>(it).visibility = View.GONE }
    }

    private fun setTab(tabId: Int, label: String, value: String?, level: Pair<String, Int>?) {
        val tab = findViewById<View>(tabId)
        tab.findViewById<CustomFontTextView>(R.id.tv_tab_label).text = label
        tab.findViewById<CustomFontTextView>(R.id.tv_tab_value).text = value ?: UVPApp.appContext.languageContext.getString(R.string.na)
        tab.findViewById<CustomFontTextView>(R.id.tv_tab_level).apply {
            text = level?.first ?: ""
            if (level != null) setTextColor(ContextCompat.getColor(context, level.second))
        }
    }
}
