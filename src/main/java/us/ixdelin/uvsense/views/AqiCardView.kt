/*
 * Shows an air quality index as a card inflated from the card_aqi layout. setAqiValue maps the
 * number to a level with AirQualityLevel.getBAQI, then fills in the level label, its text color,
 * the background drawable and the raw number. The value is stored so that resetAllTexts can reload
 * the localized strings from languageContext without the caller passing it again. resetAllTexts
 * does not set the label color or the numeric text, so those keep whatever setAqiValue last set.
 */
package us.ixdelin.uvsense.views

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import org.jetbrains.anko.textColor
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.models.AirQualityLevel
import us.ixdelin.uvsense.models.PollutantDescription

class AqiCardView : FrameLayout {

    private var aqiValue: Int? = null
    private lateinit var gradientView: View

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
        addView(inflate(context, R.layout.card_aqi, null))
        gradientView = View(context)
        val params = FrameLayout.LayoutParams(100, 5)
        gradientView.layoutParams = params
        gradientView.setBackgroundResource(R.drawable.aqi_meter_background)
        findViewById<CustomFontTextView>(R.id.tv_aqi_label).apply {
            text = UVPApp.appContext.languageContext.getString(R.string.air_quality_string)
        }
    }

    /**
     * A null value returns at once, so the card and the stored value stay as they were.
     */
    fun setAqiValue(value: Int?) {
        if (value == null) return

        // Stored only so resetAllTexts can work out the level again later.
        aqiValue = value
        val indexAqiLevel = AirQualityLevel.getBAQI(value)

        findViewById<CustomFontTextView>(R.id.tv_aqi_text_val).apply {
            text = UVPApp.appContext.languageContext.getString(indexAqiLevel.labelId)
        }
        findViewById<View>(R.id.v_background).apply {
            background = context.getDrawable(indexAqiLevel.backgroundId)
        }
        invalidate()
        findViewById<CustomFontTextView>(R.id.tv_aqi_text_val).apply {
            textColor = context.getColor(indexAqiLevel.colorLabelId)
        }
        findViewById<CustomFontTextView>(R.id.tv_aqi_val).apply {
            text = value.toString()
        }
    }

    fun resetAllTexts() {
        val languageContext = UVPApp.appContext.languageContext
        findViewById<CustomFontTextView>(R.id.tv_aqi_label).apply {
            text = languageContext.getString(R.string.air_quality_string)
        }
        // Skipped until setAqiValue has received a non-null value; before that, only the air
        // quality label is reloaded.
        aqiValue?.let {
            val indexAqiLevel = AirQualityLevel.getBAQI(it)
            findViewById<CustomFontTextView>(R.id.tv_aqi_text_val).apply {
                text = languageContext.getString(indexAqiLevel.labelId)
            }
            findViewById<View>(R.id.v_background).apply {
                background = context.getDrawable(indexAqiLevel.backgroundId)
            }
            invalidate()
        }

        // The title view is looked up with a null check, and its text becomes null when the BAQI
        // description has no learnMore.
        findViewById<CustomFontTextView>(R.id.tv_title_text)?.apply {
            findViewById<CustomFontTextView>(R.id.tv_title_text)?.text =
                    PollutantDescription.getBAQIDescription().learnMore?.learnMoreOpenTitle
        }
    }


}
