/*
 * The full weather-conditions card for an activity. initView inflates the layout, picks the
 * temperature unit label from isTempUnitFahrenheit and sets the localized captions.
 * setWeatherConditions fills the description, grey icon, temperature and humidity from a
 * Conditions object. It changes nothing when the object is null or when humidity or uvIndex equals
 * a fixed marker value. It also rewrites the unit label on every call, so a unit preference
 * changed after construction still shows. resetAllTexts re-applies only the two captions.
 */
package us.ixdelin.uvsense.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import kotlin.math.roundToInt

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.models.Conditions
import us.ixdelin.uvsense.models.WEATHER
import us.ixdelin.uvsense.utils.isTempUnitFahrenheit

/**
 * A FrameLayout containing all the weather data
 */
class WeatherCardViewForActivity : FrameLayout {
    private lateinit var naString: String

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    private fun initView(context: Context) {
        val view = View.inflate(context, R.layout.activity_card_weather_condition, null)
        this.addView(view)
        naString = UVPApp.appContext.languageContext.getString(R.string.na)
        // The unit label is set here once so the card shows a unit even before any data arrives.
        if (isTempUnitFahrenheit()) findViewById<CustomFontTextView>(R.id.tv_temp_degree_unit).text = UVPApp.appContext.languageContext.getString(R.string.temp_fahrenheit_unit)
        else findViewById<CustomFontTextView>(R.id.tv_temp_degree_unit).text = UVPApp.appContext.languageContext.getString(R.string.temp_celsius_unit)
        findViewById<CustomFontTextView>(R.id.tv_temp).text = UVPApp.appContext.languageContext.getString(R.string.temperature)
        findViewById<CustomFontTextView>(R.id.tv_humidity).text = UVPApp.appContext.languageContext.getString(R.string.humidity)
    }

    fun setWeatherConditions(conditions: Conditions? = null,
                             airQuality : Int? = null) {


        // Exact equality with Float.MIN_VALUE widened to Double counts as no data. The check
        // returns before any view is touched, so earlier values stay visible.
        if (conditions == null || conditions.humidity == Float.MIN_VALUE.toDouble() || conditions.uvIndex == Float.MIN_VALUE.toDouble()) {
            return
        }
        // The weather icon name is mapped to a WEATHER entry, which supplies both the description
        // text and the grey drawable.
        val weatherCondition = WEATHER.getFromIconName(conditions.weather)

        findViewById<CustomFontTextView>(R.id.tv_weather_text).text = weatherCondition.value
        findViewById<ImageView>(R.id.iv_weather_icon).setImageDrawable(resources.getDrawable(weatherCondition.greyResource))
        // Only the rounded number is written here, for example 71.5 becomes "72"; the unit lives
        // in its own view.
        findViewById<CustomFontTextView>(R.id.tv_temp_value).text = "${conditions.tempInSelectedUnit.roundToInt()}"
        // The value_with_symbol format string receives the rounded humidity and "%", so 63.2 is
        // passed as "63" and "%".
        findViewById<CustomFontTextView>(R.id.tv_humidity_value).text = context.getString(R.string.value_with_symbol,
                conditions.humidity.roundToInt().toString(), "%" )
        // The preference is read again on every update, so the unit label follows the current
        // setting.
        if (isTempUnitFahrenheit())
            findViewById<CustomFontTextView>(R.id.tv_temp_degree_unit).text = UVPApp.appContext.languageContext.getString(R.string.temp_fahrenheit_unit)
        else findViewById<CustomFontTextView>(R.id.tv_temp_degree_unit).text = UVPApp.appContext.languageContext.getString(R.string.temp_celsius_unit)

    }

    /**
     * Only the captions are restored; the values, icon and unit label are left as they are.
     */
    fun resetAllTexts() {
        findViewById<CustomFontTextView>(R.id.tv_temp).text = UVPApp.appContext.languageContext.getString(R.string.temperature)
        findViewById<CustomFontTextView>(R.id.tv_humidity).text = UVPApp.appContext.languageContext.getString(R.string.humidity)
    }
}
