/*
 * A single weather-card tile that shows pollen or humidity, depending on which setter is called
 * last. Each setter first writes the icon and label from the matching Mode entry and then fills
 * the value text. If the data is missing, the setter returns early. In that case the icon and
 * label have already been switched, but the value text and its color keep whatever was set before.
 */
package us.ixdelin.uvsense.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import kotlin.math.roundToInt

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColor

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.models.Conditions
import us.ixdelin.uvsense.models.Pollen
import us.ixdelin.uvsense.utils.getPollenDescTextAndColor

/**
 * A FrameLayout for card WeatherCard item
 */
class WeatherCardItemView : FrameLayout {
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
        val view = View.inflate(context, R.layout.card_weather_item, null)
        this.addView(view)
        naString = UVPApp.appContext.languageContext.getString(R.string.na)
    }

    fun setPollen(pollen: Pollen?) {
        findViewById<ImageView>(R.id.iv_weather_icon).backgroundResource = Mode.POLLEN.iconId
        findViewById<CustomFontTextView>(R.id.weather_label).text = context.getString(Mode.POLLEN.labelId)
        pollen.apply {
            // If pollen or its index is null, `?: return` leaves setPollen before any value text
            // is written. The helper returns a pair whose first part is the display text and whose
            // second part is a color resource id, which is resolved through context.getColor.
            val typeDescAndColor = getPollenDescTextAndColor(this?.index ?: return)
            findViewById<CustomFontTextView>(R.id.weather_value).text = typeDescAndColor.first
            findViewById<CustomFontTextView>(R.id.weather_value).textColor = context.getColor(typeDescAndColor.second)

        }
    }


    fun setHumidity(conditions: Conditions?) {
        findViewById<ImageView>(R.id.iv_weather_icon).backgroundResource = Mode.HUMIDITY.iconId
        findViewById<CustomFontTextView>(R.id.weather_label).text = context.getString(Mode.HUMIDITY.labelId)
        conditions.apply {
            // The `return` inside the template skips the whole assignment when conditions or
            // humidity is null. Otherwise the value is rounded half up, for example 56.5 becomes
            // "57%".
            findViewById<CustomFontTextView>(R.id.weather_value).text = "${this?.humidity?.roundToInt() ?: return}%"
        }
    }

    /**
     * Each entry pairs a drawable id with a string id, and the setters read both.
     */
    enum class Mode(val iconId: Int, val labelId: Int) {
        HUMIDITY(R.drawable.ic_card_weather_humidity, R.string.humidity),
        POLLEN(R.drawable.ic_pollen_level, R.string.pollen)
    }
}
